/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the names it calls them by. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.c;

/**
 * Write response: code 0 once written, or a failure code.
 */
public interface i {
    void a(int code);
}
