/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the library's names. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.response;

/**
 * Read response: code 0 and the characteristic's value, or a failure code and null.
 */
public interface BleReadResponse {
    void onResponse(int code, byte[] value);
}
