/*
 * Keeps the system bars hidden for full-screen display. hideNavigationBar applies immersive sticky
 * flags on API 19 and later, and installs a listener that applies them again whenever the status
 * bar returns. hideWhenSystemUiVisible calls hideNavigationBar once every visibility flag is
 * cleared. hideSpinnerSystemUi reaches a Spinner's dropdown window through reflection and makes it
 * non-focusable.
 */
package com.draratec.na.utils;

import android.os.Build;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class HideNavBarUtil {

    public static void hideNavigationBar(View decorView) {
        if (decorView != null) {
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY needs API 19. In sticky mode a swipe shows the bars
            // only briefly and leaves the flags set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // >=4.4
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navbar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                // This replaces any visibility listener already set on the view, since a View
                // holds only one.
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // re-hide once the status bar shows again
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // Only the FULLSCREEN bit is tested; for example, a visibility of 0
                            // after the bars reappear has that bit clear, so all six flags are set
                            // again.
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navbar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    public static void hideWhenSystemUiVisible(final View v) {
        v.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // 0 means no hiding flags are active, so the bars are fully visible.
                if (visibility == 0) {
                    hideNavigationBar(v);
                }
            }
        });
    }

    public static void hideSpinnerSystemUi(Spinner spinner) {
        try {
            // getDeclaredField on getClass() requires the private field to be declared on the
            // spinner's runtime class itself; otherwise it throws into the catch below.
            Field popup = spinner.getClass().getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);

            // The field is looked up on the superclass of the popup's runtime class, and the cast
            // below expects it to hold a PopupWindow.
            Field mDropDownList = popupWindow.getClass().getSuperclass().getDeclaredField("mPopup");
            mDropDownList.setAccessible(true);

            // Keep the dropdown from taking focus so the system UI stays hidden
            PopupWindow window = (PopupWindow) mDropDownList.get(popupWindow);
            window.setFocusable(false);
        } catch (Exception e) {
            // Any failure, such as a missing field, a wrong type or a null popup, is only printed,
            // and the method returns normally.
            e.printStackTrace();
        }
    }
}
