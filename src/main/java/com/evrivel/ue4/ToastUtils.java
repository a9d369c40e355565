/*
 * Shows a short toast on the activity's UI thread, so it can be called from any thread.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
