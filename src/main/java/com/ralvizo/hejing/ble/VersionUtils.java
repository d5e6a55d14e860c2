package com.ralvizo.hejing.ble;

/**
 * Compares dotted version names part by part as numbers: "1.10" is newer than "1.9", and a
 * missing part counts as 0, so "1.0" equals "1". A part that is not a number counts as 0.
 */
public class VersionUtils {
    /**
     * -1 when a is older than b, 0 when equal, 1 when newer.
     */
    public static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
