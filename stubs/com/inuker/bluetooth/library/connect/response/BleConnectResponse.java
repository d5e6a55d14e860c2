/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the library's names. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * Connect response: code 0 and the device's services, or a failure code and null.
 */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
