/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the names it calls them by. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.a;

/**
 * Connect-status listener: a(mac, status) with 16 for connected and 32 for disconnected.
 */
public abstract class a_2 {
    public abstract void a(String mac, int status);
}
