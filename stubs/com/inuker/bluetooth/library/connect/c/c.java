/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the names it calls them by. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.c;

import java.util.UUID;

/**
 * Notify response: a(code) once the notification is on, then a(service, character, value) for
 * each value the device pushes.
 */
public interface c {
    void a(UUID service, UUID character, byte[] value);

    void a(int code);
}
