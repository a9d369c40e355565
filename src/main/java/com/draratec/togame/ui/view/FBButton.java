/*
 * A Facebook LoginButton whose constructors both replace its background with the ic_t1g_facebook
 * image and clear its text, so only the image shows.
 */
package com.draratec.togame.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;
import com.draratec.togame.R;

public class FBButton extends LoginButton {
    public FBButton(Context context) {
        super(context);
        setBackgroundResource(R.mipmap.ic_t1g_facebook);
        setText("");
    }

    public FBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.mipmap.ic_t1g_facebook);
        setText("");
    }
}
