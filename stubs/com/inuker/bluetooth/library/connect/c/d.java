/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the names it calls them by. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.c;

/**
 * Read response: code 0 and the characteristic's value, or a failure code and null.
 */
public interface d {
    void a(int code, byte[] value);
}
