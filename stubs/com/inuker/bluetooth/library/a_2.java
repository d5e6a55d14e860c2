/*
 * Stand-in for the BluetoothKit client (the library is not served by any registry): only the
 * members that ble/BleManager and BaseApplication call, under the names they call them by. Behind
 * it stands SimulatedDetector, the device stand-in. Like the real client it answers on the main
 * looper.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.c.c;
import com.inuker.bluetooth.library.connect.c.d;
import com.inuker.bluetooth.library.connect.c.i;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class a_2 {
    public static final int STATUS_CONNECTED = 16;
    public static final int STATUS_DISCONNECTED = 32;
    public static final int REQUEST_FAILED = -1;
    private static final long CONNECT_DELAY = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SimulatedDetector detector = new SimulatedDetector();
    private final Map<String, List<com.inuker.bluetooth.library.connect.a.a_2>> statusListeners = new HashMap<>();
    private final Map<String, c> notifyResponses = new HashMap<>();
    private com.inuker.bluetooth.library.search.c.b searchResponse;

    public a_2(Context context) {
    }

    private static boolean bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Searches for the request's duration; the detector is found while Bluetooth is on.
     */
    public void a(SearchRequest request, final com.inuker.bluetooth.library.search.c.b response) {
        a();
        searchResponse = response;
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.a();
            }
        });
        if (bluetoothOn()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchResponse == response) {
                        response.a(new SearchResult(detector.name(), detector.address(), SimulatedDetector.RSSI));
                    }
                }
            }, 500);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchResponse == response) {
                    searchResponse = null;
                    response.b();
                }
            }
        }, request.getDuration());
    }

    /**
     * Stops a running search, which then reports itself cancelled.
     */
    public void a() {
        final com.inuker.bluetooth.library.search.c.b response = searchResponse;
        searchResponse = null;
        if (response != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.c();
                }
            });
        }
    }

    public void a(String mac, com.inuker.bluetooth.library.connect.a.a_2 listener) {
        List<com.inuker.bluetooth.library.connect.a.a_2> listeners = statusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            statusListeners.put(mac, listeners);
        }
        listeners.add(listener);
    }

    public void b(String mac, com.inuker.bluetooth.library.connect.a.a_2 listener) {
        List<com.inuker.bluetooth.library.connect.a.a_2> listeners = statusListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Connects to the detector when the address is its own and Bluetooth is on; otherwise fails
     * after the options' time-out.
     */
    public void a(final String mac, BleConnectOptions options, final com.inuker.bluetooth.library.connect.c.a_2 response) {
        if (bluetoothOn() && detector.address().equalsIgnoreCase(mac)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    detector.connected = true;
                    status(mac, STATUS_CONNECTED);
                    response.a(0, detector.profile());
                }
            }, CONNECT_DELAY);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    response.a(REQUEST_FAILED, null);
                }
            }, options.getConnectTimeout());
        }
    }

    public void a(String mac) {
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
                List<com.inuker.bluetooth.library.connect.a.a_2> listeners = statusListeners.get(mac);
                if (listeners != null) {
                    for (com.inuker.bluetooth.library.connect.a.a_2 listener : new ArrayList<>(listeners)) {
                        listener.a(mac, status);
                    }
                }
            }
        });
    }

    /**
     * Turns on the notification of a characteristic.
     */
    public void a(String mac, UUID service, UUID character, final c response) {
        final boolean ok = detector.connected;
        if (ok) {
            notifyResponses.put(service + "/" + character, response);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.a(ok ? 0 : REQUEST_FAILED);
            }
        });
    }

    public void a(String mac, UUID service, UUID character, final d response) {
        final byte[] value = detector.connected ? detector.read(service, character) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.a(value != null ? 0 : REQUEST_FAILED, value);
            }
        });
    }

    /**
     * Writes a command; the detector's answer comes as a notification of its status
     * characteristic.
     */
    public void a(String mac, final UUID service, UUID character, byte[] data, final i response) {
        final boolean ok = detector.connected && detector.accepts(service, character);
        final byte[] answer = ok ? detector.write(data) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.a(ok ? 0 : REQUEST_FAILED);
                c notify = notifyResponses.get(service + "/" + SimulatedDetector.STATUS);
                if (answer != null && notify != null) {
                    notify.a(service, SimulatedDetector.STATUS, answer);
                }
            }
        });
    }
}
