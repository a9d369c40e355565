/*
 * Shows a fixed-size, non-cancelable message dialog whose single OK button closes it. The text
 * comes from setMsg, which must be called before the view is created; a null or empty message
 * shows a placeholder instead. onStart sizes the window to 200 by 120 dp, centered, over a
 * translucent background.
 */
package com.draratec.togame.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.utils.TOGameSDKDensityUtils;

public class TOGameSDKTest extends DialogFragment {
    private TextView t1gTvMsg;
    private TextView tvOk;

    private String msg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // A window feature must be requested before content is added, which is why it is done here
        // before the layout is inflated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Back presses and outside taps are ignored, so tvOk is the only way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return inflater.inflate(R.layout.t1g_test, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gTvMsg = view.findViewById(R.id.t1gTvMsg);
        tvOk = view.findViewById(R.id.tvOk);
        if (!TextUtils.isEmpty(msg)) {
            t1gTvMsg.setText(msg);
        } else {
            t1gTvMsg.setText("msg为空");
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TOGameSDKTest.this.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width and height are given in dp and converted to pixels for this activity's display.
        int width = TOGameSDKDensityUtils.dp2px(getActivity(), 200);
        int height = TOGameSDKDensityUtils.dp2px(getActivity(), 120);
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tran80)));

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = width;
        params.height = height;
        win.setAttributes(params);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        // Returns false before the dialog exists or after it is gone, instead of throwing on a
        // null dialog.
        return dialog!=null?dialog.isShowing():false;
    }
}
