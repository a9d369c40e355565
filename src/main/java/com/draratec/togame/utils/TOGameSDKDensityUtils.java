/*
 * Converts density-independent pixels to pixels for the current screen.
 */
package com.draratec.togame.utils;

import android.content.Context;

public class TOGameSDKDensityUtils {
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
