/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the names it calls them by. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.search;

/**
 * One device seen by a search: field b is its signal strength, a() its name, b() its address.
 */
public class SearchResult {
    public int b;
    private final String name;
    private final String address;

    public SearchResult(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.b = rssi;
    }

    public String a() {
        return name;
    }

    public String b() {
        return address;
    }
}
