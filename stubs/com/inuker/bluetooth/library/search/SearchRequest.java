/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the names it calls them by. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.search;

/**
 * A search plan: LE passes of a duration each, then a classic pass.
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
     * Builder: a(ms, times) adds LE passes, a(ms) a classic pass, a() builds.
     */
    public static class a_2 {
        private long duration;

        public a_2 a(int millis, int times) {
            duration += (long) millis * times;
            return this;
        }

        public a_2 a(int millis) {
            duration += millis;
            return this;
        }

        public SearchRequest a() {
            return new SearchRequest(duration);
        }
    }
}
