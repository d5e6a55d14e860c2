/*
 * Mutable holder for one scan result, a name, address and signal strength, each set on its own
 * with no checks.
 */
package com.ralvizo.hejing.entity;

/**
 * A detector found by a Bluetooth search.
 */
public class BlueDevice {
    private String name;
    private String address;
    /**
     * Signal strength as reported by the scan; it reads 0 until set.
     */
    private int rssi;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
