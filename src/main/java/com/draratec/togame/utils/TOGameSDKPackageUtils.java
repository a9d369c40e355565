/*
 * The game's package name, sent with reports and pay requests.
 */
package com.draratec.togame.utils;

import android.content.Context;

public class TOGameSDKPackageUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
