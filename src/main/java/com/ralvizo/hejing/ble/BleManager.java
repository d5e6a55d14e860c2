/*
 * Holds one process-wide BleManager that scans for devices whose names contain hejing or numirror,
 * connects to them and moves bytes over GATT, all through the BluetoothClient kept on
 * BaseApplication. Each connect stores a ConnectListener per address in a map. Transfer failures
 * go to that listener through getListener, while read results and pushed notifications are handed
 * to BleProtocol. The link state from the latest status callback of any device is kept in the
 * public connectionState field, which BleScanner reads. An address only reaches its own listener
 * after connect has stored it; before that, failures land on a listener that does nothing.
 */
package com.ralvizo.hejing.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;
import android.util.Pair;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.entity.BlueDevice;
import com.ralvizo.hejing.entity.DeviceDeatil;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 蓝牙管理器
 */
public class BleManager {

    public static final String TAG = BleManager.class.getSimpleName();

    // 单例模式
    private static volatile BleManager instance;

    private BleManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads that both saw null from creating two
     * managers.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    // 所有连接过的设备监听器的集合
    private Map<String, ConnectListener> connectListeners = new ConcurrentHashMap<>();
    // 空的监听器，查不到对应监听器时使用
    private ConnectListener emptyListener = new ConnectListener() {
    };

    // Link state of the last connect-status callback, as a BluetoothProfile.STATE_* value.
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Every Bluetooth call goes through the client owned by BaseApplication, so the manager keeps
     * no client of its own.
     */
    public BluetoothClient getBluetoothClient() {
        return BaseApplication.getInstance().bluetoothClient;
    }

    public BluetoothDevice getDevice(String address) {
        // checkBluetoothAddress accepts only colon-separated uppercase hex, so "AA:BB:CC:DD:EE:FF"
        // yields a device while "aa:bb:cc:dd:ee:ff" or null yields null.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        }
        return null;
    }

    public interface ScanListener {
        void onDeviceFound(BlueDevice device);

        void onScanStateChanged(boolean isScanning);

        void onScanEnded();
    }

    /**
     * Subclasses override only the callbacks they need, since each has an empty body;
     * onConnectStatusChanged is final so that every status change also updates the shared
     * connectionState.
     */
    public abstract static class ConnectListener extends BleConnectStatusListener {

        /**
         * 缓存记录回调
         */
        public void onQueryCacheRecord(float dose, int continueTime) {
        }

        /**
         * 发送失败回调
         */
        public void onTransferFailed(byte[] data) {
        }

        /**
         * 连接状态改变
         */
        public void onConnectionChanged(boolean isConnected) {
        }

        public void onQueryMeasureStateCmd(boolean isMeasuring) {
        }

        public void onStopMeasureCmd(boolean success) {
        }

        public void onStartMeasureCmd(boolean success) {
        }

        public void onQueryCacheNum(int num) {
        }

        public void onClearCacheCmd(boolean success) {
        }

        public void onDeviceDetail(DeviceDeatil detail) {
        }

        public void onReceiveMeasureData300(float dose, int continueTime) {

        }

        @Override
        public final void onConnectStatusChanged(String mac, int status) {
            // Any status other than Constants.STATUS_CONNECTED is stored as STATE_DISCONNECTED;
            // the field is shared by all addresses, so with two devices the one that reported last
            // wins.
            getInstance().connectionState = status == Constants.STATUS_CONNECTED ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
            onConnectionChanged(status == Constants.STATUS_CONNECTED);
        }
    }


    public void startScan(final ScanListener listener) {
        // Three BLE search rounds of 3000 ms each, followed by one round of 2000 ms.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)
                .searchBluetoothLeDevice(2000)
                .build();
        getBluetoothClient().search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                listener.onScanEnded();
            }

            @Override
            public void onDeviceFounded(SearchResult ret) {
                // Results with an RSSI of 0 are dropped; a null or empty name is replaced so
                // toLowerCase is never called on null and the match below fails.
                if (ret.rssi != 0) {
                    String lowerName = TextUtils.isEmpty(ret.getName()) ? "" : ret.getName().toLowerCase();
                    // A name such as "HeJing-01" lowercases to "hejing-01" and passes, and the
                    // device is reported with its original casing.
                    if (lowerName.contains("hejing") || lowerName.contains("numirror")) {
                        BlueDevice device = new BlueDevice();
                        device.setAddress(ret.getAddress());
                        device.setName(ret.getName());
                        device.setRssi(ret.rssi);
                        listener.onDeviceFound(device);
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                listener.onScanStateChanged(false);
            }

            @Override
            public void onSearchCanceled() {
                listener.onScanStateChanged(true);
            }
        });
    }

    /**
     * Only the running search is stopped; connections and registered listeners stay as they are.
     */
    public void releaseAll() {
        getBluetoothClient().stopSearch();
    }

    /**
     * The listener is stored before connecting so that getListener finds it during callbacks.
     * Connecting again to the same address replaces the earlier listener and unregisters it.
     */
    public void connect(final String address, ConnectListener listener) {
        // put returns the listener it displaced, so the old one is detached from the client before
        // the new one is attached and status changes never reach both.
        ConnectListener previous = connectListeners.put(address, listener);
        if (previous != null) {
            getBluetoothClient().unregisterConnectStatusListener(address, previous);
        }
        getBluetoothClient().registerConnectStatusListener(address, listener);

        // Up to two connect retries with a 3000 ms timeout each, and the same for service
        // discovery.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(2)
                .setConnectTimeout(3000)
                .setServiceDiscoverRetry(2)
                .setServiceDiscoverTimeout(3000)
                .build();
        getBluetoothClient().connect(address, options, new BleConnectResponse() {

            @Override
            public void onResponse(int code, BleGattProfile profile) {
                // Only code 0 counts as success; on any other code this response does nothing, so
                // no device-info read or notify subscription is set up.
                if (code == 0) {
                    List<BleGattService> services = profile.getServices();
                    //遍历所有Service
                    for (int i=0;i<services.size();i++){
                        BleGattService gattService = services.get(i);
                        LogUtil.logInfo("#"+i+" service:  "+gattService.toString());
                    }
                    BleProtocol.readDeviceInfo(address);
                    // 开启Notify
                    Pair<UUID, UUID> pair = BleProtocol.getNotifyUuids();
                    // Every value pushed on the characteristic from BleProtocol.getNotifyUuids
                    // goes to BleProtocol.handleStatus with this address; the result code of
                    // enabling notify is ignored.
                    BaseApplication.getInstance().bluetoothClient.notify(address, pair.first, pair.second, new BleNotifyResponse() {
                        @Override
                        public void onNotify(UUID service, UUID character, byte[] value) {
                            // 推送的数据
                            BleProtocol.handleStatus(address, value);
                        }

                        @Override
                        public void onResponse(int code) {
                        }
                    });
                }
            }
        });
    }

    public void disconnect(String address) {
        getBluetoothClient().disconnect(address);
        // remove drops the map entry, so later getListener calls fall back to emptyListener, and
        // it returns the same listener for the client to unregister.
        getBluetoothClient().unregisterConnectStatusListener(address, connectListeners.remove(address));
    }

    /**
     * Null data means a read and anything else means a write. On a non-zero code, the listener
     * gets onTransferFailed with the request's data. That is null for a failed read and the unsent
     * bytes for a failed write.
     */
    protected void transfer(final String address, final UUID serviceUuid, final UUID characterUuid, final byte[] data) {
        if (data == null) {
            // 读数据
            getBluetoothClient().read(address, serviceUuid, characterUuid, new BleReadResponse() {
                @Override
                public void onResponse(int code, byte[] value) {
                    if (code == 0) {
                        BleProtocol.handleNotification(address, serviceUuid, characterUuid, value);
                    } else {
                        getListener(address).onTransferFailed(data);
                    }
                }
            });
        } else {
            // A successful write reports nothing to the listener.
            getBluetoothClient().write(address, serviceUuid, characterUuid, data, new BleWriteResponse() {
                @Override
                public void onResponse(int code) {
                    if (code != 0) {
                        getListener(address).onTransferFailed(data);
                    }
                }
            });
        }
    }

    /**
     * Never returns null: an address with no stored listener, for example after disconnect, gets
     * emptyListener, whose callbacks all do nothing.
     */
    protected ConnectListener getListener(String address) {
        ConnectListener listener = connectListeners.get(address);
        return listener == null ? emptyListener : listener;
    }
}
