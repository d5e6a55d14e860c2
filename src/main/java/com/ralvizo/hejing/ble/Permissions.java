/*
 * Holds the shared array of storage and coarse-location permission names that callers request.
 */
package com.ralvizo.hejing.ble;

import android.Manifest;

public class Permissions {

    public static final String[] PERMISSIONS=new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION};
}
