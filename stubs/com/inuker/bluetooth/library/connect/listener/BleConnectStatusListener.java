/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the library's names. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.listener;

/**
 * Connect-status listener: onConnectStatusChanged(mac, status) with Constants.STATUS_CONNECTED or
 * Constants.STATUS_DISCONNECTED.
 */
public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
