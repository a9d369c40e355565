/*
 * Shows and dismisses a dialog, doing nothing for a null one or one already in that state.
 */
package com.draratec.togame.utils;

import android.app.Dialog;

public class DialogUtil {
    public static void show(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
