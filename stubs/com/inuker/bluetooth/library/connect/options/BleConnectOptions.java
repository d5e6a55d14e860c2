/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the library's names. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.connect.options;

/**
 * Connect options; the stand-in keeps only the connect time-out.
 */
public class BleConnectOptions {
    final int connectTimeout;

    private BleConnectOptions(Builder builder) {
        connectTimeout = builder.connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Builder: retries and time-out for the connection and for service discovery.
     */
    public static class Builder {
        private int connectTimeout = 3000;

        public Builder setConnectRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
