/*
 * The SDK's log, written only while logMode(true) is set.
 */
package com.draratec.togame.utils;

import android.util.Log;

/**
 * SDK log under one fixed tag at debug, info, warn and error level, silent unless logging was
 * switched on.
 */
public class TOGameSDKLogUtils {
    private static final String TAG = "TOGameSDK";
    /**
     * Off by default and static, so one logMode(true) call turns on logging for every caller in
     * the process.
     */
    private static boolean isLog = false;

    public static void logMode(boolean log) {
        isLog = log;
    }

    public static void d(String msg) {
        // Prefixing an empty string turns a null msg into the text "null", so null is never passed
        // on to Log.
        if (isLog) Log.d(TAG, "" + msg);
    }

    public static void i(String msg) {
        if (isLog) Log.i(TAG, "" + msg);
    }

    public static void w(String msg) {
        if (isLog) Log.w(TAG, "" + msg);
    }

    public static void e(String msg) {
        if (isLog) Log.e(TAG, "" + msg);
    }
}
