/*
 * Reads and writes plain values and the logged-in user in the app's default SharedPreferences.
 * Each setter opens an editor and commits synchronously. getPrefs uses the application context
 * when it is given null. The user is kept as a Gson JSON string under Constant.USER_LOCAL, so
 * saveUser and getUser must stay in step. One lazily created instance is shared.
 */
package com.ralvizo.hejing.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.User;

public class PreferenceStore {
    public static final String PREFS_NAME = "ratection_sp";

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile PreferenceStore instance;

    public static PreferenceStore getInstance(){
        if (instance==null){
            synchronized(PreferenceStore.class){
                if (instance==null) instance=new PreferenceStore();
            }
        }
        return instance;
    }

    public  void putInt(Context context, String key, int value) {
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        // commit blocks the calling thread until the write is done, and its success flag is not
        // checked.
        edit.commit();

    }

    public  void putLong(Context context, String key, long value) {
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public  void putBoolean(Context context, String key,
                                   boolean value) {
        SharedPreferences sp = getPrefs(context);

        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public  void putString(Context context, String key,
                                  String value) {
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }
    public  int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }


    public  long getLong(Context context, String key,
                                 long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }


    private SharedPreferences getPrefs(Context context) {
        // A null context falls back to the application instance, so reads and writes still work
        // without an activity.
        return PreferenceManager.getDefaultSharedPreferences(context == null ? BaseApplication.getInstance() : context);
    }

    public  boolean getBoolean(Context context, String key,
                                       boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }


    public  String getString(Context context, String key,String defValue) {
        // Unlike the other getters, a null context returns an empty string here rather than
        // defValue.
        if(context==null) return "";
        return getPrefs(context).getString(key, defValue);
    }

    public String getDeviceMac(Context context){
        // Gives an empty string when no device has been stored.
        return getPrefs(context).getString(Constant.DEVICE_MAC, "");
    }
    public void setDeviceMac(Context context, String deviceId) {
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(Constant.DEVICE_MAC, deviceId);
        edit.commit();
    }
    public User getUser(){
        User user=null;

        try {

            // With no stored entry this yields "", which Gson turns into null rather than an
            // exception.
            String userinfo=getInstance().getString(BaseApplication.getInstance(), Constant.USER_LOCAL,"");
            Gson gson=new Gson();
            user=gson.fromJson(userinfo,User.class);

        } catch (Exception e) {
            // Malformed JSON ends up here, and user stays null.
            e.printStackTrace();
        }
        // Callers must handle null for a missing or unreadable user.
        return user;
    }

    public void saveUser(User user) {
        Gson gson =new Gson();//创建转换器
        // Saving null stores the text null, which getUser reads back as null.
        getInstance().putString(BaseApplication.getInstance(), Constant.USER_LOCAL, gson.toJson(user));
    }
}
