/*
 * Static wrappers over android.util.Log that prefix each message with the caller's class, line
 * number and method, read from a fresh stack trace. logToFile instead sends a timestamped message
 * to CrashFileWriter.
 */
package com.ralvizo.hejing.ble;

import android.util.Log;

import com.ralvizo.hejing.entity.Constant;

import java.util.Date;

/**
 * Logs the message together with the calling class, line and method.
 */

public class LogUtil {
    private static String tag = Constant.TAG;
    /**
     * Every method checks this first; while it is false each call returns without logging or
     * writing anything.
     */
    private static boolean enabled =false;
    public static void logVerbose(String msg){
        // Frame 0 is this method and frame 1 its caller. Verbose, info and warn use the caller's
        // class name as the tag, while debug and error use the shared tag. Each call builds three
        // Throwables.
        if(enabled) Log.v(new Throwable().getStackTrace()[1].getClassName(),
                " @Line" + new Throwable().getStackTrace()[1].getLineNumber() + ":" + new Throwable().getStackTrace()[1].getMethodName()+"() "+msg);
    }
    public static void logDebug(String msg){
        if(enabled) Log.d(tag,new Throwable().getStackTrace()[1].getClassName()+
                " @Line"+ new Throwable().getStackTrace()[1].getLineNumber() + ":" + new Throwable().getStackTrace()[1].getMethodName()+"() "+msg);
    }
    public static void logInfo(String msg){
        if(enabled) Log.i(new Throwable().getStackTrace()[1].getClassName(),
                " @Line"+new Throwable().getStackTrace()[1].getLineNumber() + ":" + new Throwable().getStackTrace()[1].getMethodName()+"() "+msg);
    }
    public static void logWarn(String msg){
        if(enabled) Log.w(new Throwable().getStackTrace()[1].getClassName(),
                " @Line"+new Throwable().getStackTrace()[1].getLineNumber() + ":" + new Throwable().getStackTrace()[1].getMethodName()+"() "+msg);
    }
    public static void logError(String msg){
        if(enabled) Log.e(tag,"class:"+new Throwable().getStackTrace()[1].getClassName()+
                " @Line"+new Throwable().getStackTrace()[1].getLineNumber() + ":" + new Throwable().getStackTrace()[1].getMethodName()+"() "+msg);
    }
    public static void logToFile(String msg){
        // The entry, prefixed with Date.toString(), lands in CrashFileWriter's daily file.
        if(enabled) CrashFileWriter.getInstance().writeCrashLog(new Date().toString()+":"+msg);
    }
}
