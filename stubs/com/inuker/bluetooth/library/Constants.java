/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the library's names. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library;

public class Constants {
    public static final int REQUEST_FAILED = -1;
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
}
