/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the library's names. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

/**
 * Notify response: onResponse(code) once the notification is on, then onNotify(service,
 * character, value) for each value the device pushes.
 */
public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
