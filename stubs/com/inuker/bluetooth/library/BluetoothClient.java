/*
 * Stand-in for the BluetoothKit client (the library is not served by any registry): only the
 * members that ble/BleManager and BaseApplication call, under the library's names. Behind
 * it stands SimulatedDetector, the device stand-in. Like the real client it answers on the main
 * looper.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.inuker.bluetooth.library.Constants.REQUEST_FAILED;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

public class BluetoothClient {
    private static final long CONNECT_DELAY = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SimulatedDetector detector = new SimulatedDetector();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();
    private SearchResponse searchResponse;

    /**
     * The context is ignored in this stub, unlike BluetoothKit's client, which uses it to reach
     * Bluetooth.
     */
    public BluetoothClient(Context context) {
    }

    private static boolean bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Searches for the request's duration; the detector is found while Bluetooth is on.
     */
    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        searchResponse = response;
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
            }
        });
        // Unlike BluetoothKit, which reports each device the radio finds, this stub reports only
        // the simulated detector, once, 500 ms in, and only while this search is still the current
        // one.
        if (bluetoothOn()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchResponse == response) {
                        response.onDeviceFounded(new SearchResult(detector.name(), detector.address(), SimulatedDetector.RSSI));
                    }
                }
            }, 500);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchResponse == response) {
                    searchResponse = null;
                    response.onSearchStopped();
                }
            }
        }, request.getDuration());
    }

    /**
     * Stops a running search, which then reports itself cancelled.
     */
    public void stopSearch() {
        final SearchResponse response = searchResponse;
        searchResponse = null;
        if (response != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onSearchCanceled();
                }
            });
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            statusListeners.put(mac, listeners);
        }
        listeners.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Connects to the detector when the address is its own and Bluetooth is on; otherwise fails
     * after the options' time-out.
     */
    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        // BluetoothKit tries any address it is given; here any address other than the detector's
        // fails, and only once the options' connect time-out has passed.
        if (bluetoothOn() && detector.address().equalsIgnoreCase(mac)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    detector.connected = true;
                    status(mac, STATUS_CONNECTED);
                    response.onResponse(0, detector.profile());
                }
            }, CONNECT_DELAY);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(REQUEST_FAILED, null);
                }
            }, options.getConnectTimeout());
        }
    }

    public void disconnect(String mac) {
        if (detector.connected && detector.address().equalsIgnoreCase(mac)) {
            detector.connected = false;
            notifyResponses.clear();
            status(mac, STATUS_DISCONNECTED);
        }
    }

    /**
     * Tells the listeners registered when the message is delivered, as the real client does.
     */
    private void status(final String mac, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> listeners = statusListeners.get(mac);
                if (listeners != null) {
                    for (BleConnectStatusListener listener : new ArrayList<>(listeners)) {
                        listener.onConnectStatusChanged(mac, status);
                    }
                }
            }
        });
    }

    /**
     * Turns on the notification of a characteristic.
     */
    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        final boolean ok = detector.connected;
        if (ok) {
            notifyResponses.put(service + "/" + character, response);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(ok ? 0 : REQUEST_FAILED);
            }
        });
    }

    public void read(String mac, UUID service, UUID character, final BleReadResponse response) {
        final byte[] value = detector.connected ? detector.read(service, character) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(value != null ? 0 : REQUEST_FAILED, value);
            }
        });
    }

    /**
     * Writes a command; the detector's answer comes as a notification of its status
     * characteristic.
     */
    public void write(String mac, final UUID service, UUID character, byte[] data, final BleWriteResponse response) {
        final boolean ok = detector.connected && detector.accepts(service, character);
        final byte[] answer = ok ? detector.write(data) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(ok ? 0 : REQUEST_FAILED);
                BleNotifyResponse notify = notifyResponses.get(service + "/" + SimulatedDetector.STATUS);
                if (answer != null && notify != null) {
                    notify.onNotify(service, SimulatedDetector.STATUS, answer);
                }
            }
        });
    }
}
