/*
 * Provides a small loading dialog that cannot be cancelled by the user. It shows a message in a
 * centered 200 by 120 dp window on a translucent background and keeps the navigation bar hidden.
 * The message can be set before or after creation: onCreate builds the window, then initView
 * applies the stored text or the default loading string.
 */
package com.draratec.togame.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draratec.na.utils.HideNavBarUtil;
import com.draratec.togame.R;
import com.draratec.togame.utils.TOGameSDKDensityUtils;

public class TOGameSDKLoading extends Dialog {
    private TextView t1gTvMsg;
    private String msg;


    public TOGameSDKLoading(@NonNull Context context) {
        // Without a theme argument the platform Theme_Dialog style is used.
        this(context, android.R.style.Theme_Dialog);
    }

    public TOGameSDKLoading(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither an outside touch nor the back key closes it; it must be dismissed in code.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = getWindow();
        // Requested before content is set, because window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.t1g_loading, null);
        window.setContentView(contentView);

        // Sizes are given in dp and converted to pixels by TOGameSDKDensityUtils before being put
        // into the layout params.
        int width = TOGameSDKDensityUtils.dp2px(getContext(), 200.0F);
        int height = TOGameSDKDensityUtils.dp2px(getContext(), 120.0F);
        window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.tran80)));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = width;
        params.height = height;
        // Asks for the navigation bar to be hidden while the window shows; onWindowFocusChanged
        // repeats this through HideNavBarUtil each time focus returns.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(params);
        initView(contentView);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getWindow() != null) {
            HideNavBarUtil.hideNavigationBar(getWindow().getDecorView());
        }
    }

    private void initView(View view) {
        t1gTvMsg = view.findViewById(R.id.t1gTvMsg);
        // A message stored by setMsg before creation takes priority; otherwise the default loading
        // string is shown.
        if (!TextUtils.isEmpty(msg)){
            t1gTvMsg.setText(msg);
        }else {
            t1gTvMsg.setText(getContext().getString(R.string.t1g_loading));
        }
    }

    public void setMsg(String msg) {
        this.msg = msg;
        // Before onCreate the text view is null, so the message is only stored and later applied
        // by initView. An empty message is stored but does not change the text already shown.
        if (t1gTvMsg != null && !TextUtils.isEmpty(this.msg)){
            try {
                t1gTvMsg.setText(this.msg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
