/*
 * Runs a timed LE scan directly on the default BluetoothAdapter and keeps a deduplicated list of
 * hejing/numirror devices, reporting it through a ScanCallback. init must run before the other
 * methods, because it sets the adapter reference and creates the device list. startScan schedules
 * two handler messages. After one second the last saved device is added if BleManager does not
 * report a disconnected link. After ten seconds the count is reported, and stopScan clears the
 * list and every pending message.
 */
package com.ralvizo.hejing.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralvizo.hejing.entity.BlueDevice;

import java.util.ArrayList;

public class BleScanner {

    private static volatile BleScanner instance;
    private ScanCallback callback;
    private final int MSG_STOP_SCAN = 1001;
    private final int MSG_CHECK_LAST = 1002;
    private ArrayList<BlueDevice> devices;

    private BluetoothAdapter adapter;

    private Context context;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this scanner, so
     * messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_SCAN:
                    // The count is sent before stopScan, because stopScan empties the list.
                    callback.onDeviceCountChanged(devices.size());
                    stopScan();
                    break;
                case MSG_CHECK_LAST:
                    String lastAddress = PreferenceStore.getInstance() .getDeviceMac(context);
                    int state = BleManager.getInstance().connectionState;
                    // The saved device is added only while BleManager's last status is not
                    // disconnected; passing 99 as rssi meets the rssi==99 clause in addDevice,
                    // which would otherwise drop the saved address while connected.
                    if(!TextUtils.isEmpty(lastAddress)&&state!= BluetoothProfile.STATE_DISCONNECTED){
                        BluetoothDevice device = BleManager.getInstance().getDevice(lastAddress);
                        addDevice(device,99);
                    }

                    break;
            }
        }
    };

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.logError(" bluetooth device be found:"+device.getName()+"----"+device.getAddress());
            addDevice(device,rssi);
        }
    };

    public BleScanner() {
    }

    public static BleScanner getInstance() {
        if (instance == null) {
            synchronized (BleScanner.class) {
                if (instance == null) {
                    instance = new BleScanner();
                }
            }
        }
        return instance;
    }

    public void init(){
        adapter = BluetoothAdapter.getDefaultAdapter();
        devices = new ArrayList<>();
    }

    public void startScan(Context context, ScanCallback scanCallback){
        this.context = context;
        this.callback = scanCallback;
        // onScanStart fires on every call, so the retry after enable() reports it a second time;
        // if enable() returns false, nothing further is reported.
        callback.onScanStart();
        // enable() does not wait for the adapter to come on, so the scan is started again a second
        // later instead of now.
        if(!adapter.isEnabled()){
            if (adapter.enable()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScan(BleScanner.this.context, callback);
                    }
                }, 1000);
            }
            return;
        }
        LogUtil.logError(" start scan bluetooth");
        adapter.startLeScan(this.scanCallback);
        // stopScan cancels both messages, so nothing of this scan fires after an early stop.
        handler.sendEmptyMessageDelayed(MSG_STOP_SCAN,10*1000);
        handler.sendEmptyMessageDelayed(MSG_CHECK_LAST,1000);
    }

    public void stopScan(){
        // After this the list last handed to onDevicesUpdated is empty, and removing all messages
        // and callbacks also cancels a restart still pending from startScan.
        devices.clear();
        handler.removeCallbacksAndMessages(null);
        if(adapter !=null){
            LogUtil.logError(" stop scan bluetooth");
            adapter.stopLeScan(this.scanCallback);
        }
    }

    private void addDevice(BluetoothDevice device, int rssi){
        BlueDevice bluetoothDevice = new BlueDevice();
        bluetoothDevice.setAddress(device.getAddress());
        bluetoothDevice.setName(device.getName());
        bluetoothDevice.setRssi(rssi);
        String lastAddress = PreferenceStore.getInstance().getDeviceMac(context);
        // Example: saved address A and connectionState connected. A scan hit for A with rssi -60
        // fails every clause after the name check, while the handler's call with 99 passes. Any
        // other address, or any address once disconnected, passes.
        if(bluetoothDevice.getName()!=null&&(bluetoothDevice.getName().toLowerCase().contains("hejing")||bluetoothDevice.getName().toLowerCase().contains("numirror"))
        &&(!bluetoothDevice.getAddress().equals(lastAddress)||rssi==99|| BleManager.getInstance().connectionState == BluetoothProfile.STATE_DISCONNECTED)){

            // A known address is replaced in place, keeping list order and taking the newest rssi.
            // A new address is appended when the loop reaches the last index; the next pass then
            // matches the appended entry itself and breaks.
            if(devices.size()>0){
                for(int i=0;i<devices.size();i++){
                    if(devices.get(i).getAddress().equals(bluetoothDevice.getAddress())){
                        devices.remove(i);
                        devices.add(i,bluetoothDevice);
                        break;
                    }else if(i == devices.size()-1){
                        devices.add(bluetoothDevice);
                    }
                }
            }else{
                devices.add(bluetoothDevice);
            }
            // The callback receives the scanner's own list, not a copy.
            callback.onDevicesUpdated(devices);
        }
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    public boolean isBluetoothEnabled(){
        // False before init, because adapter is still null.
        return  adapter !=null&&adapter.isEnabled();
    }

    public interface ScanCallback{
        void onScanStart();
        void onDeviceCountChanged(int count);
        void onDevicesUpdated(ArrayList<BlueDevice> devices);
    }
}
