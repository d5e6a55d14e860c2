/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the names it calls them by. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.options;

/**
 * Connect options; the stand-in keeps only the connect time-out.
 */
public class BleConnectOptions {
    final int connectTimeout;

    private BleConnectOptions(a_2 builder) {
        connectTimeout = builder.connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Builder: a(retries) and c(ms) for the connection, b(retries) and d(ms) for service
     * discovery, a() builds.
     */
    public static class a_2 {
        private int connectTimeout = 3000;

        public a_2 a(int retry) {
            return this;
        }

        public a_2 b(int retry) {
            return this;
        }

        public a_2 c(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public a_2 d(int timeout) {
            return this;
        }

        public BleConnectOptions a() {
            return new BleConnectOptions(this);
        }
    }
}
