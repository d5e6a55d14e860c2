package com.ralvizo.hejing.ble;

import android.content.Context;

public class DensityUtil {
    /**
     * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
