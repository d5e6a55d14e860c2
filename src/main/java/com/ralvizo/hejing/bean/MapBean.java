/*
 * Holds the map answer as a list of Point entries. Both classes have getters only, so nothing in
 * the app sets these fields.
 */
package com.ralvizo.hejing.bean;

import java.util.List;

/**
 * The map answer (data/cpdatas): the measurements inside the requested bounds.
 */
public class MapBean {
    private List<Point> result;

    public List<Point> getResult() {
        return result;
    }

    /**
     * One measured spot: value, scene name and time, with coordinates as doubles, unlike the
     * String latitude and longitude kept in BaseApplication.
     */
    public static class Point {
        private long checkTime;
        private double cpValue;
        private String envname;
        private double latitude;
        private double longitude;

        public long getCheckTime() {
            return checkTime;
        }

        public double getCpValue() {
            return cpValue;
        }

        public String getEnvname() {
            return envname;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
