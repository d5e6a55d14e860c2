/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the library's names. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.search;

/**
 * A search plan: passes of a duration each.
 */
public class SearchRequest {
    private final long duration;

    private SearchRequest(long duration) {
        this.duration = duration;
    }

    /**
     * How long the whole search runs, in ms.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Builder: each search pass adds its time to the whole search's duration.
     */
    public static class Builder {
        private long duration;

        public Builder searchBluetoothLeDevice(int millis, int times) {
            duration += (long) millis * times;
            return this;
        }

        public Builder searchBluetoothLeDevice(int millis) {
            duration += millis;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration);
        }
    }
}
