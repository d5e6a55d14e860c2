/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the library's names. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.response;

/**
 * Write response: code 0 once written, or a failure code.
 */
public interface BleWriteResponse {
    void onResponse(int code);
}
