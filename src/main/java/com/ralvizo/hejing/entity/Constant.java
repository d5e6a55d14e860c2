/*
 * Holds app-wide string constants: a log tag, several plain string keys and names, and the
 * relative server paths for version, login, user, device and data requests. Nothing is computed
 * here; each value is a public static String that any class can read directly.
 */
package com.ralvizo.hejing.entity;

public class Constant {

    /**
     * Tag string for log output.
     */
    public static  String TAG = "ratection_log";

    public static  String DEVICE_MAC = "device_mac";
    public static  String LOCATION = "location";
    public static  String USER_LOCAL = "user_locaL";

    public static  String CLIENT_ID ="YOUR_CLIENT_ID" ;

    /**
     * Each of these values is spelled the same as its field name.
     */
    public static  String FIRST_ENTER ="FIRST_ENTER" ;
    public static  String LOGIN_NOTIFY ="LOGIN_NOTIFY" ;
    public static  String DEVICE_LIST ="DEVICE_LIST" ;
    public static  String USER_NOTIFY ="USER_NOTIFY" ;
    public static  String REFRESH_HISTORY ="REFRESH_HISTORY" ;

/******************************************************相对路径*******************************************************/
    public static  String  GET_VERSION ="app/version?" ;   //查询版本更新
    /**
     * Every relative path in this block ends with '?', so query parameters can be appended
     * straight after it without adding a separator.
     */
    public static  String  GET_CAPTCHA ="get-phone-captcha?" ;  //获取验证码
    public static  String  USER_LOGIN ="user/login?" ;  //登陆
    public static  String  FEED_BACK ="user/feedback?" ;  //反馈
    public static  String  GET_USER ="user/info?" ; //获取用户信息
    public static  String  UPDATE_USER ="user/update?" ; //更新用户信息
    public static  String  LOGIN_OUT ="user/logout?" ;// 退出登陆
    public static  String  DEVICES ="user/devices?" ; //获取用户的设备
    public static  String  GET_MSG ="user/pushs?" ;//获取消息通知
    public static  String  GET_FAQ ="user/frequestions?" ; //获取常见问题（FAQ）
    public static  String  GET_DEVICE ="device/icons?" ; //获取设备图标

    /**
     * The data paths sit under "data/" while the account paths above sit under "user/", "app/" or
     * "device/".
     */
    public static  String  CPDATAS ="data/cpdatas?" ; //实时检测数据
    public static  String  HISCPDATAS ="data/hiscpdatas?" ; //历史检测数据
    public static  String  UPLOAD_MEASURE ="data/cpupload?" ;//上传实时检测数据
    public static  String  UPLOAD_HISTORY ="data/multiupload?" ;//上传历史检测数据
    public static  String  UPLOAD_HEAD ="user/icon?" ;//上传头像数据
/******************************************************相对路径*******************************************************/
}
