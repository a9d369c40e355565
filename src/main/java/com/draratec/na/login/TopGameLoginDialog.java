/*
 * Full-screen login dialog that offers Google, Facebook and guest sign-in, and each button hands
 * off to the login manager for the owning activity. A protocol checkbox, checked by default,
 * enables or dims all three buttons. A terms panel opens from its link and closes with its close
 * button, and each change is recorded in shared preferences. The terms text is read from a bundled
 * asset. setProtocolVisible must be called before the dialog is first shown. The dialog keeps the
 * navigation bar hidden and swallows the back key.
 */
package com.draratec.na.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratec.na.utils.HideNavBarUtil;
import com.draratec.togame.R;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * TopGame登录界面
 */
public class TopGameLoginDialog extends Dialog {
    private final String TAG = TopGameLoginDialog.class.getSimpleName();

    private Activity activity;
    private Context context;

    private RelativeLayout rlLoginGoogle, rlLoginFaceBook, rlLoginGuest;
    private RelativeLayout rlLoginPanel;
    private FrameLayout flProtocol;

    private CheckBox ckAgreeProtocol;
    private TextView tvProtocol;

    private ImageView t1gIvClose;
    private TextView tvContent;

    float STATUS_BAR_ALPHA = 0.1f;

    /**
     * 条约是否显示
     */
    private boolean isProtocolVisible = false;

    /**
     * The context must be an Activity, or this cast throws ClassCastException. The login manager
     * is looked up with that activity.
     */
    public TopGameLoginDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.activity = (Activity) context;
    }

    public TopGameLoginDialog(@NonNull Context context) {
        this(context, R.style.Dialog_FullScreen);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCanceledOnTouchOutside(true) also makes a dialog cancelable. setCancelable(false)
        // therefore has to come after it, which leaves the dialog unable to be dismissed by touch
        // or by the back key.
        setCanceledOnTouchOutside(true);

        //禁止通过返回键取消Dialog
        setCancelable(false);

        Window window = this.getWindow();
        View v = getLayoutInflater().inflate(R.layout.activity_entry_main, null);
        window.setContentView(v);
        // A transparent background lets only the inflated layout draw, with no frame from the
        // theme around it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams windowParams = window.getAttributes();

        /*隐藏底部导航条*/
        windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // These flags are applied once before the first layout and are applied again in
        // onWindowFocusChanged each time the dialog regains focus.
        window.setAttributes(windowParams);
        initView(v);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This acts only when focus is gained. It hides the bar both through the helper on the
        // decor view and through the window attributes.
        if (hasFocus && null != getWindow()) {
            HideNavBarUtil.hideNavigationBar(getWindow().getDecorView());
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            getWindow().setAttributes(windowParams);
        }
    }


    /**
     * Every id looked up here must exist in the inflated layout. A missing one returns null, and
     * the following listener call then throws a NullPointerException.
     */
    private void initView(View view) {
        flProtocol = view.findViewById(R.id.protocol);

        rlLoginPanel = view.findViewById(R.id.login_panel);
        // Setting any click listener makes the panel clickable, and that is what makes it consume
        // the touch.
        rlLoginPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //面板禁止事件穿透
            }
        });

        //google 登录
        rlLoginGoogle = view.findViewById(R.id.btn_login_google);
        rlLoginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each login button looks up the manager for the owning activity at click time
                // instead of keeping a reference to it.
                TopGameLoginManager.getInstance(activity).startGoogleLogin();
            }
        });

        //facebook 登录
        rlLoginFaceBook = view.findViewById(R.id.btn_login_facebook);
        rlLoginFaceBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopGameLoginManager.getInstance(activity).startFaceBookLogin();
            }
        });

        //游客登录
        rlLoginGuest = view.findViewById(R.id.btn_login_guest);
        rlLoginGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopGameLoginManager.getInstance(activity).startTouristLogin();
            }
        });

        //条约选择按钮
        ckAgreeProtocol = view.findViewById(R.id.protocol_select_btn);
        ckAgreeProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loginButtonEnableChange(isChecked);
            }
        });
        // This runs after the listener is attached so the listener fires and the buttons start
        // enabled at full opacity. If the layout already has the box checked, no change occurs, no
        // callback fires, and the buttons keep their layout state.
        ckAgreeProtocol.setChecked(true);

        //条约文本
        tvProtocol = view.findViewById(R.id.protocol_top1game);
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProtocolPage();
            }
        });

        //使view可以接收按键事件
        view.setFocusable(true);
        // The view must be able to take focus in touch mode, or the key listener below would not
        // receive the back key while the user is touching the screen.
        view.setFocusableInTouchMode(true);

        //拦截返回键
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the back key is consumed. Its ACTION_UP and every other
                // key return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });


        initProtocolView(view);
    }



    /**
     * This takes effect only if called before onCreate, because initProtocolView reads the flag
     * once when the view is built. Later calls leave the panel unchanged.
     */
    public void setProtocolVisible(boolean isShow) {
        this.isProtocolVisible = isShow;
    }

    private void openProtocolPage() {
        flProtocol.setVisibility(View.VISIBLE);
        // This stores true when the panel opens, and the close button stores false, so the stored
        // value always follows the panel's latest state.
        TOGameSDKSharedPreferences.saveIsShowProtocol(context, true);
    }

    private void loginButtonEnableChange(boolean isEnable) {
        // This keeps all three login buttons in step with the checkbox: checked enables them, and
        // unchecked disables and dims them.
        setLoginButtonEnable(rlLoginGoogle, isEnable);
        setLoginButtonEnable(rlLoginFaceBook, isEnable);
        setLoginButtonEnable(rlLoginGuest, isEnable);
    }

    /**
     *
     * @param view
     * @param isEnable 是否可以点击
     */
    private void setLoginButtonEnable(View view, boolean isEnable) {
        if (view != null) {
            view.setEnabled(isEnable);
            if (isEnable) {
                // View alpha exists only from API 11. Below that, a button is disabled but stays
                // at full opacity instead of dropping from 1f to 0.7f.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    view.setAlpha(1f);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    view.setAlpha(0.7f);
                }
            }
        }
    }

    private void initProtocolView(View view) {
        if (isProtocolVisible) {
            flProtocol.setVisibility(View.VISIBLE);
        } else {
            flProtocol.setVisibility(View.GONE);
        }

        t1gIvClose = view.findViewById(R.id.naBtnClose);
        t1gIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flProtocol.setVisibility(View.GONE);
                TOGameSDKSharedPreferences.saveIsShowProtocol(context, false);
            }
        });

        tvContent = view.findViewById(R.id.naTvContent);
        String content = getTermsString();
        //转义字符串
        content = content.replace("\\n", "\n");
        tvContent.setText(content);
    }


    private String getTermsString() {
        StringBuilder buf = new StringBuilder();
        BufferedReader in = null;
        String temp;
        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open("terms.txt")));
            while ((temp = in.readLine()) != null) {
                // readLine strips each line ending and the lines are appended with nothing between
                // them, so a file with the lines "ab" and "cd" becomes "abcd".
                buf.append(temp);
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged. Whatever was read up to that point is
            // returned, which may be an empty string.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    // The reader is closed in the finally block, whether the read finished or
                    // failed partway through.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buf.toString();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
