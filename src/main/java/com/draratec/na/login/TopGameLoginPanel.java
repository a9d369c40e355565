/*
 * Shows a full-screen login dialog and manages a separate loading dialog on the same activity.
 * newInstance stores the activity and passes the protocol-link flag through a Bundle into
 * setArguments. show builds the dialog on first use and initialises the advertising-id manager at
 * the same time. dismiss hides the dialog, drops it and releases the login manager, so the next
 * show starts from scratch.
 */
package com.draratec.na.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.draratec.na.adid.AdvertisingIdManager;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.ui.TOGameSDKLoading;
import com.draratec.togame.utils.DialogUtil;

public class TopGameLoginPanel {
    /**
     * 是否显示用户协议和隐私政策链接
     */
    public static final String KEY_IS_SHOW_PROTOCOL = "is_show_protocol";

    protected TOGameSDKLoading loading;
    private Context context;
    private boolean isProtocolVisible = false;
    private Activity activity;
    private TopGameLoginDialog dialog;

    /**
     * Private so that instances come only from newInstance, which fills in activity, context and
     * the protocol flag.
     */
    private TopGameLoginPanel() {
        super();
    }

    /**
     * 创建登录面板对象
     *
     * @param activity  activity
     * @param isProtocolVisible 是否显示协议链接：用户协议、隐私政策
     * @return 面板对象
     */
    public static TopGameLoginPanel newInstance(Activity activity, boolean isProtocolVisible) {
        TopGameLoginPanel fragment = new TopGameLoginPanel();
        fragment.activity = activity;
        fragment.context = activity;
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_SHOW_PROTOCOL, isProtocolVisible);
        // The flag goes through a Bundle and back out in setArguments; a Bundle without the key
        // leaves the flag false.
        fragment.setArguments(args);
        return fragment;
    }

    private void setArguments(Bundle args) {
        if (args != null) {
            this.isProtocolVisible = args.getBoolean(KEY_IS_SHOW_PROTOCOL, false);

            Log.d(TOGameSDK.TAG, "onCreate isShowProtocol: " + this.isProtocolVisible);
        }
    }

    /**
     * 显示登录面板
     */
    public void show() {
        // The dialog is built and the advertising-id manager initialised only when no dialog
        // exists, so repeated show calls reuse the same dialog.
        if (dialog == null) {
            dialog = new TopGameLoginDialog(activity, R.style.Dialog_FullScreen);
            dialog.setProtocolVisible(this.isProtocolVisible);
            initTopGameNASDK();
        }
        DialogUtil.show(dialog);
    }

    /**
     * 关闭面板
     */
    public void dismiss() {
        DialogUtil.dismiss(dialog);
        // Clearing the field makes the next show build a new dialog and run initTopGameNASDK
        // again.
        dialog = null;
        release();
    }

    private void initTopGameNASDK() {
        //init TopGame NA SDK
        AdvertisingIdManager.init(context.getApplicationContext());
    }

    /**
     * 退出或销毁时 调用
     */
    public void release() {
        TopGameLoginManager.release();
    }

    protected void showLoading() {
        showLoading(null);
    }
    protected void showLoading(String msg) {
        // dismissLoading always sets loading to null, so the null check below always passes and
        // every call creates a new loading dialog with the given message.
        dismissLoading();
        if (loading == null) {
            loading = new TOGameSDKLoading(this.activity);
        }
        loading.setMsg(msg);

        DialogUtil.show(loading);
    }

    protected void dismissLoading() {
        DialogUtil.dismiss(loading);
        loading = null;
    }

    private boolean isDialogLoading() {
        return loading == null ? false : loading.isShowing();
    }
}
