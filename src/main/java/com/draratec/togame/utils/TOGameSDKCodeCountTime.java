/*
 * The get-code countdown on its TextView: start() disables it and counts sixty seconds down on
 * it, then restores the get-code text and enables it again.
 */
package com.draratec.togame.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.draratec.togame.R;

public class TOGameSDKCodeCountTime extends CountDownTimer {
    private final Context context;
    private final TextView textView;

    public TOGameSDKCodeCountTime(Context context, TextView textView) {
        super(60 * 1000, 1000);
        this.context = context;
        this.textView = textView;
    }

    public void setEnable(boolean enable) {
        textView.setEnabled(enable);
        textView.setClickable(enable);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        setEnable(false);
        textView.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(context.getString(R.string.t1g_get_code));
        setEnable(true);
    }
}
