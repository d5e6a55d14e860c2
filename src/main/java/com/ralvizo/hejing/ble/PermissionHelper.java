/*
 * Asks for runtime permissions and reacts to the user's answer. On Android M and later,
 * requestPermissions checks three permissions and, if any is missing, requests the whole
 * PERMISSIONS list with REQUEST_CODE. The activity's result callback then passes the returned
 * arrays to handlePermissionResult. One lazily created instance is shared.
 */
package com.ralvizo.hejing.ble;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class PermissionHelper {
    private static volatile PermissionHelper instance;

    public static PermissionHelper getInstance(){
        if (instance==null){
            synchronized(PermissionHelper.class){
                if (instance==null) instance=new PermissionHelper();
            }
        }
        return instance;
    }

    /**
     * All of these are requested together in one dialog, including two that requestPermissions
     * never checks.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS };

    /**
     * Callers compare this in onRequestPermissionsResult to recognise the answer to this request.
     */
    public static final int REQUEST_CODE =1;

    /**
     * Requests the permissions if any of them is not granted yet.
     */
    public void requestPermissions(Activity activity){
        // Below M, permissions are granted at install, so nothing is requested.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            // a denied permission yields -1, so a non-zero sum means at least one is missing
            int permissionSum=ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)+
                    ActivityCompat.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION)+
                    ActivityCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_PHONE_STATE);
            // Example: with storage granted and location and phone state denied, the sum is 0 + -1
            // + -1 = -2, so the dialog appears.
            if(permissionSum!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity,PERMISSIONS,REQUEST_CODE);
            }
        }
    }

    /**
     * Handles a denied first permission: finishes the activity or shows a hint.
     */
    public void handlePermissionResult(Activity activity, @NonNull String[] permissions,
                                            @NonNull int[] grantResults,
                                       boolean finish){
        // Only the first permission's result decides what happens.
        if (grantResults.length > 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRequestPermission = activity.shouldShowRequestPermissionRationale(permissions[0]);
                    // True means the user declined but may be asked again. False after a denial
                    // usually means "don't ask again" was chosen, so only the settings hint can
                    // help.
                    if (showRequestPermission) {
                        if(finish){
                            activity.finish();
                        }else{
                            // The message says storage permission is unavailable and asks the user
                            // to allow it under app settings, permissions.
                            Toast.makeText(activity,"存储权限不可用,请在-应用设置-权限-中，允许App使用当前请求的权限",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "存储权限不可用,请在-应用设置-权限-中，允许App使用当前请求的权限", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
