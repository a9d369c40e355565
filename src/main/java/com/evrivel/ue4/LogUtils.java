/*
 * The bridge's log.
 */
package com.evrivel.ue4;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "OverrideCallback";

    public static void d(String msg) {
        // Prepending "" makes a null msg log as the text null instead of passing null to Log.d.
        Log.d(TAG, "" + msg);
    }
}
