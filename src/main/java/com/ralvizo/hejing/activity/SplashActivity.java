/*
 * Serves as the launch screen. On the first run it asks for the runtime permissions in
 * Permissions.PERMISSIONS, then writes a map style JSON file into the external cache, and after
 * one second opens either the welcome pager or the main screen. Two separate stored flags drive
 * this: the launch counter in the "one" preferences decides whether permissions are checked, while
 * Constant.FIRST_ENTER in PreferenceStore, cleared by WelcomeActivity, decides which screen
 * follows. When permissions are refused, the counter is reset, the app settings page opens and the
 * process exits.
 */
package com.ralvizo.hejing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.ble.PermissionHelper;
import com.ralvizo.hejing.ble.Permissions;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SplashActivity extends Activity {

    private static final int PERMISSION_REQUEST_CODE = 112;

    /**
     * A JSON array of style rules, each naming a featureType, an elementType and a stylers color.
     * Its bytes are written unchanged to style_json.json.
     */
    private String styleJson = " [{\"featureType\":\"highway\",\"elementType\":\"geometry.fill\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"highway\",\"elementType\":\"geometry.stroke\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"highway\",\"elementType\":\"labels.text.fill\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"highway\",\"elementType\":\"labels.text.stroke\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"arterial\",\"elementType\":\"geometry.fill\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"arterial\",\"elementType\":\"geometry.stroke\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"arterial\",\"elementType\":\"labels.text.fill\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"arterial\",\"elementType\":\"labels.text.stroke\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"local\",\"elementType\":\"geometry.fill\",\"stylers\":{\"color\":\"#eeeeee99\"}},{\"featureType\":\"local\",\"elementType\":\"geometry.stroke\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"railway\",\"elementType\":\"geometry.fill\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"railway\",\"elementType\":\"geometry.stroke\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"subway\",\"elementType\":\"geometry.fill\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"subway\",\"elementType\":\"geometry.stroke\",\"stylers\":{\"color\":\"#ffffffff\"}},{\"featureType\":\"boundary\",\"elementType\":\"geometry.fill\",\"stylers\":{\"color\":\"#ff33A1C9\"}},{\"featureType\":\"boundary\",\"elementType\":\"geometry.stroke\",\"stylers\":{\"color\":\"#33A1C9\"}},{\"featureType\":\"poilabel\",\"elementType\":\"labels.text.fill\",\"stylers\":{\"color\":\"#000000\"}},{\"featureType\":\"poilabel\",\"elementType\":\"labels.text.stroke\",\"stylers\":{\"color\":\"#ffffff\"}},{\"featureType\":\"districtlable\",\"elementType\":\"labels.text.fill\",\"stylers\":{\"color\":\"#000000\"}},{\"featureType\":\"districtlable\",\"elementType\":\"labels.text.stroke\",\"stylers\":{\"color\":\"#ffffff\"}}]\n";

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // When another activity already roots this task, the splash finishes at once without
        // checking or navigating, leaving that task as it was.
        if (!isTaskRoot()) {
            finish();
        } else {
            // isFirstLaunch also advances the stored counter, so it must be called only once per
            // launch.
            boolean isFirst = isFirstLaunch();
            if(isFirst){
                // If a permission request was started, navigation waits for
                // onRequestPermissionsResult instead.
                if(checkAndRequestPermissions()){
                    startNextScreen();
                }
            } else{
                startNextScreen();
            }
        }
    }

    /**
     * The style file is written only when it is absent, so an existing file is kept even if
     * styleJson changes. With no external cache directory the write is skipped and navigation
     * still happens.
     */
    private void startNextScreen() {
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            File styleFile = new File(cacheDir.getAbsolutePath() + "/style_json.json");
            LogUtil.logError("getExternalCacheDir().getAbsolutePath()" + getExternalCacheDir().getAbsolutePath());
            if (!styleFile.exists()) {
                writeStyleJsonToCache();//往SD卡写入文件
            }
        }

        // Handler() takes the calling thread's looper, and both callers run on the main thread, so
        // the choice below runs on the UI thread one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //命名预判定是否为第一次进入应用，是第一次则进入引导页，否则为正式页面
                if (PreferenceStore.getInstance().getBoolean(SplashActivity.this, Constant.FIRST_ENTER, true)) {
                    startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                    SplashActivity.this.finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    SplashActivity.this.finish();
                }
            }
        }, 1000);
    }

    private void checkPermissionsAndStart() {
        PermissionHelper.getInstance().requestPermissions(this);
        if (hasMountPermission(this)) {
            if (hasWriteStoragePermission(this)) {
                File styleFile = new File(getExternalCacheDir().getAbsolutePath() + "/style_json.json");
                if (!styleFile.exists()) {
                    writeStyleJsonToCache();//往SD卡写入文件
                }
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else {
            PermissionHelper.getInstance().requestPermissions(this);
        }
    }

    public boolean hasMountPermission(Context context) {
        // Only reports the current grant state; it never prompts the user.
        int result = context.checkCallingOrSelfPermission(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasWriteStoragePermission(Context context) {
        int result = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A failure to open the file returns before writing, and a failed write still reaches close.
     * String.getBytes uses the platform default charset.
     */
    private void writeStyleJsonToCache() {
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            String path = cacheDir.getAbsolutePath();
            File file = new File(path, "style_json.json");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            try {
                out.write(styleJson.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns true when nothing needs asking: below Android M, or when every listed permission is
     * already granted. At the first missing one it requests the whole list once with
     * PERMISSION_REQUEST_CODE and returns false.
     */
    private boolean checkAndRequestPermissions() {
        boolean permissionFlag = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for (int i = 0; i < Permissions.PERMISSIONS.length; i++) {
                boolean perm = ContextCompat.checkSelfPermission(this, Permissions.PERMISSIONS[i])== PackageManager.PERMISSION_GRANTED;
                if (!perm) {
                    // request permissions
                    ActivityCompat.requestPermissions(this, Permissions.PERMISSIONS, PERMISSION_REQUEST_CODE);
                    permissionFlag = false;
                    break;
                }
            }
        }
        return permissionFlag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every request code is handled alike. An empty grantResults, as when the request is
        // interrupted, leaves hasAllPermission true and proceeds to startNextScreen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogUtil.logInfo("-----------> onRequestPermissionResult: "+requestCode+" "+ Arrays.toString(permissions)+" "+ Arrays.toString(grantResults));
        boolean hasAllPermission = true;
        // The loop stops at the first denial, since one refused permission is enough to take the
        // exit path.
        for(int i=0;i<grantResults.length;i++){
            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                hasAllPermission = false;
                LogUtil.logInfo("-----------> no permission: "+i+" "+grantResults[i]);
                break;
            }
        }
        if(hasAllPermission){
            startNextScreen();
        }else {
            // Without every permission, the app shows a hint, opens its settings page and ends the
            // process. The launch count is cleared, so the next launch asks again.
            getSharedPreferences("one", Context.MODE_PRIVATE).edit().remove("isOne").commit();
            BaseApplication.showToast(this,"请开启权限");
            openAppSettings();
            System.exit(0);
        }
    }

    private  void openAppSettings(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Gingerbread on, the app's details page is opened by action and package URI. On
        // Froyo and older it is opened by the settings component name, with the package passed as
        // an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            LogUtil.logInfo("-----------> start setting detail page");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }
    /**
     * 判断是否是第一次启动应用
     *
     */
    public boolean isFirstLaunch(){

        // Returns true only when no counter is stored. For example, with nothing stored the value
        // is "", so first is true and "0" is saved; the next launch reads "0", saves "1" and
        // returns false. A non-numeric stored value would make Integer.valueOf throw
        // NumberFormatException.
        SharedPreferences sp = this.getSharedPreferences("one", Context.MODE_PRIVATE);
        String isOne = sp.getString("isOne", "");
        SharedPreferences.Editor edit = sp.edit();
        boolean first = "".equals(isOne);
        int n = 0;
        if (!TextUtils.isEmpty(isOne)) {
            n = Integer.valueOf(isOne)+1;
        }
        edit.putString("isOne", String.valueOf(n));
        edit.commit();
        return first;
    }
}
