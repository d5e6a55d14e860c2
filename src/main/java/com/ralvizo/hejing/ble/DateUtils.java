package com.ralvizo.hejing.ble;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Epoch milliseconds as text to the clock time "HH:mm"; text that is no number gives "".
     */
    public static String formatTime(String millis) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Epoch milliseconds to "yyyy-MM-dd HH:mm:ss".
     */
    public static String parse(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
