/*
 * Stand-in for Umeng's share and sign-in SDK (a share service, not rebuilt here): the two members
 * MainActivity calls. It has no share or sign-in flow of its own, so a result handed to it is
 * taken and dropped.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
