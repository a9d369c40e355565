/*
 * Bridges the game's native code and the TOGameSDK on Android. Native code calls the public
 * methods to start the SDK, log in, report game open, server choice, role creation and game entry,
 * pay, bind accounts and store user and role data. The SDK's results come back through the
 * implemented callback interfaces and are passed on to the native methods at the end. The
 * constructor registers this one object as the SDK's bind, login, logout, pay, re-login and
 * register callback. Failed reports show a non-cancelable, half-width immersive dialog whose
 * Retry button calls the same report method again. Role and user data come in as flat string
 * arguments and go out as hand-built JSON strings.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.draratec.na.callback.TopGameChooseZoneCallback;
import com.draratec.na.callback.TopGameGameOpenCallback;
import com.draratec.na.utils.TopGameSp;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKRoleBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.callback.TOGameSDKBindCallback;
import com.draratec.togame.callback.TOGameSDKCreateRoleCallback;
import com.draratec.togame.callback.TOGameSDKEnterGameCallback;
import com.draratec.togame.callback.TOGameSDKLoginCallback;
import com.draratec.togame.callback.TOGameSDKLogoutCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.callback.TOGameSDKReLoginCallback;
import com.draratec.togame.callback.TOGameSDKRegisterCallback;
import com.draratec.togame.exception.TOGameNetException;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.ui.TOGameSDKLoading;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class OverrideCallback implements
        TOGameSDKPayCallback,
        TOGameSDKReLoginCallback,
        TOGameSDKLogoutCallback,
        TOGameSDKLoginCallback,
        TOGameSDKRegisterCallback,
        TOGameSDKBindCallback {
    /**
     * Shared builder holding the warning title, message and non-cancelable flag; it is created on
     * the UI thread by initDialog, and each dialog is built from it after setPositiveButton
     * replaces the button, so the button set most recently wins.
     */
    private AlertDialog.Builder mBuilder;
    /**
     * The dialog most recently built from mBuilder; every error path overwrites it before showing.
     */
    private AlertDialog mAlertDialog;
    /**
     * The report callbacks below are created lazily on the first call of their report method and
     * then reused on every later call and retry.
     */
    private TopGameGameOpenCallback gameOpenCallback;
    private TopGameChooseZoneCallback chooseZoneCallback;
    private TOGameSDKCreateRoleCallback createRoleCallback;
    private TOGameSDKEnterGameCallback enterGameCallback;
    /**
     * The latest call of each report with its own arguments, which the Retry button of a cached
     * callback repeats.
     */
    private Runnable chooseZoneRetry, createRoleRetry, enterGameRetry;
    /**
     * Writes the JSON strings of jsonText; HTML escaping is off, so ordinary values come out as
     * they are.
     */
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    protected TOGameSDKLoading loading;

    /**
     * Activity used to post work to the UI thread, to build dialogs and as the context for every
     * SDK and TopGameSp call.
     */
    private Activity myActivity;
    /**
     * Registering this object for bind, login, logout, pay, re-login and register is what routes
     * those SDK results to the handlers below. Create-role and enter-game callbacks are registered
     * per call instead.
     */
    public OverrideCallback(Activity mainActivity) {
        myActivity = mainActivity;
        initDialog();
        TOGameSDK.getInstance().setToGameSDKBindCallback(this);
        TOGameSDK.getInstance().setLoginCallback(this);
        TOGameSDK.getInstance().setLogoutCallback(this);
        TOGameSDK.getInstance().setToGameSDKPayCallback(this);
        TOGameSDK.getInstance().setReLoginCallback(this);
        TOGameSDK.getInstance().setRegisterCallback(this);
    }

    /**
     * 显示网络异常提示框
     */
    public void showAlertDialog() {
        // Dialog creation and display must happen on the UI thread, so the whole build is posted
        // there and callers on any thread can use this method.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAlertDialog=mBuilder.setPositiveButton("I know.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                setDialog(mAlertDialog);
                mAlertDialog.show();
            }
        });
    }

    /**
     * 初始化dialog
     */
    private void initDialog() {
        // The builder is created asynchronously on the UI thread; later dialog code also runs on
        // the UI thread, so it is queued after this task when both are posted from the same
        // thread.
        myActivity.runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
            @Override
            public void run() {
                mBuilder = new AlertDialog.Builder(myActivity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle("Warning!").setMessage("Network exception.Please check the Internet connection.").setCancelable(false);
            }
        });
    }
    /**
     * dialog沉浸式显示，宽度为屏幕的一半
     */
    private void setDialog(Dialog dialog) {
        // With no window there is nothing to size or make immersive, so the dialog is shown at its
        // default layout.
        if (dialog.getWindow() == null){
            return;
        }
        hideNavigationBar(dialog.getWindow().getDecorView());
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams =  dialog.getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        // Half the default display's width, truncated to an int. For example, a 1920-pixel-wide
        // display gives a 960-pixel dialog.
        layoutParams.width = (int) (size.x * 0.5);
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * 全屏沉浸式隐藏 HOME 键
     */
    private void hideNavigationBar(final View decorView){
        // API 19 and later get the sticky immersive flag set plus a listener that reapplies it.
        // Older versions only get a single flag value set once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Final so the anonymous listener below can reuse the exact same flag set when it
            // restores the hidden bars.
            final int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(visibility);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int newVisibility) {
                    // re-apply immersive mode once the system bars reappear
                    if ((newVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(visibility);
                    }
                }
            });
        } else {
            decorView.setSystemUiVisibility(8);
        }
    }

    /**
     * SDK初始化
     * @param sign
     */
    public void initView(String sign) {
        // SDK logging is switched off before init, so init itself runs with logging already
        // disabled.
        LogUtils.d("initView");
        //关闭SDK日志
        TOGameSDKLogUtils.logMode(false);
        // The caller's sign is passed straight to the SDK together with fixed game and client
        // identifiers and a version string.
        TOGameSDK.getInstance().init("YOUR_GAME_ID", "YOUR_CLIENT_ID", sign, "1.0");

        TOGameSDK.getInstance().hideMenu();
    }

    /**
     * if already logged in start re-login, otherwise show login panel
     * @return wait login
     */
    public boolean checkAndShowPanel() {
        LogUtils.d("checkAndShowPanel");
        // The login state comes from the SDK for this activity. Success on either branch is passed
        // to native code through nativeLoginSuccess, by onTOGameSDKReLogin or onTOGameSDKLogin.
        if (isLogin()) {
            LogUtils.d("Login");
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TOGameSDK.getInstance().startReLogin(myActivity);
                }
            });
            // False tells the caller no panel was shown because a re-login is already running.
            // True means the login panel is up and the game should wait for user input.
            return false;
        } else {
            LogUtils.d("No Login");
            showLoginPanel();
            return true;
        }
    }

    public boolean isLogin() {
        return TOGameSDK.getInstance().isLogin(myActivity);
    }

    public void showLoginPanel() {
        // SDK panel calls touch views, so they are posted to the UI thread; showLoginPanel is also
        // used by both login error handlers to let the user retry.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TOGameSDK.getInstance().showLoginPanel(myActivity);
            }
        });
    }

    public void hideLoginPanel() {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TOGameSDK.getInstance().hideLoginPanel();
            }
        });
    }

    public void logout() {
        TOGameSDK.getInstance().logout(myActivity);
    }

    /**
     * Reports game open to the SDK. Success calls nativeAppStartReportSuccess, and an error shows
     * a Retry dialog that calls this method again, reusing the cached callback.
     */
    public void appStartReport() {
        LogUtils.d("app start Report");
        if (gameOpenCallback == null) {
            gameOpenCallback = new TopGameGameOpenCallback() {
                @Override
                public void onGameOpenSuccess() {
                    LogUtils.d("app start Success");
                    nativeAppStartReportSuccess();
                }

                @Override
                public void onGameOpenError(Exception e) {
                    LogUtils.d("app start Error:" + e.getMessage());
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Retry dismisses the dialog before starting a new report, so a second
                            // failure can show a fresh dialog.
                            mAlertDialog=mBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    appStartReport();
                                }
                            }).create();
                            setDialog(mAlertDialog);
                            mAlertDialog.show();
                        }
                    });

                }
            };
        }
        TOGameSDK.getInstance().gameOpen(myActivity, gameOpenCallback);
    }

    /**
     * Reports the chosen server through the SDK, with the same lazily cached callback and Retry
     * dialog pattern as appStartReport.
     */
    public void chooseZoneServiceReport(final String serverId) {
        LogUtils.d("chooseZoneServiceReport");
        chooseZoneRetry = new Runnable() {
            @Override
            public void run() {
                chooseZoneServiceReport(serverId);
            }
        };
        if (chooseZoneCallback == null) {
            chooseZoneCallback = new TopGameChooseZoneCallback() {
                @Override
                public void onChooseZoneSuccess() {
                    LogUtils.d("choose server Success");
                    nativeChooseServiceReportSuccess();
                }

                @Override
                public void onChooseZoneError(Exception e) {
                    LogUtils.d("choose server Error:" + e.getMessage());
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAlertDialog=mBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    chooseZoneRetry.run();
                                }
                            }).create();
                            setDialog(mAlertDialog);
                            mAlertDialog.show();
                        }
                    });
                }
            };
        }
        TOGameSDK.getInstance().chooseZoneService(myActivity, serverId, chooseZoneCallback);
    }

    /**
     * Reports a new role. The cached callback is registered with the SDK on every call, before
     * createRole, so the result reaches it. On success the returned role bean is turned into JSON
     * and passed to nativeCreateRoleReportSuccess.
     */
    public void createRoleReport(final String serverId, final String roleId, final String roleName, final String remarks) {
        LogUtils.d("createRoleReport");
        createRoleRetry = new Runnable() {
            @Override
            public void run() {
                createRoleReport(serverId, roleId, roleName, remarks);
            }
        };
        if (createRoleCallback == null) {
            createRoleCallback = new TOGameSDKCreateRoleCallback() {
                @Override
                public void onTOGameSDKCreateError(Exception e) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAlertDialog=mBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    createRoleRetry.run();
                                }
                            }).create();
                            setDialog(mAlertDialog);
                            mAlertDialog.show();
                        }
                    });
                }

                @Override
                public void onTOGameSDKCreate(TOGameSDKRoleBean toGameSDKRoleBean) {
                    LogUtils.d("Create success:" + toGameSDKRoleBean.toString());
                    String strRoleInfo = serializeRoleBean(toGameSDKRoleBean);
                    nativeCreateRoleReportSuccess(strRoleInfo);
                }
            };
        }
        // Must come before createRole so the callback is in place when the SDK reports the result.
        TOGameSDK.getInstance().setToGameSDKCreateRoleCallback(createRoleCallback);
        TOGameSDK.getInstance().createRole(myActivity, serverId, roleId, roleName, remarks);
    }

    /**
     * Builds a role bean from the flat arguments, in deSerializeRoleBean's parameter order, and
     * reports game entry. On success the SDK's role bean is sent to native code as JSON, and an
     * error shows a Retry dialog that repeats the report.
     */
    public void enterGameReport(final String userId, final String serverId, final String roleId, final String roleName, final String remarks, final String vip, final String level, final String hp, final String money, final String balance) {
        enterGameRetry = new Runnable() {
            @Override
            public void run() {
                enterGameReport(userId, serverId, roleId, roleName, remarks, vip, level, hp, money, balance);
            }
        };
        if (enterGameCallback == null) {
            enterGameCallback = new TOGameSDKEnterGameCallback() {
                @Override
                public void onTOGameSDKEnterError(Exception e) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAlertDialog=mBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    enterGameRetry.run();
                                }
                            }).create();
                            setDialog(mAlertDialog);
                            mAlertDialog.show();
                        }
                    });
                }

                @Override
                public void onTOGameSDKEnter(TOGameSDKRoleBean toGameSDKRoleBean) {
                    LogUtils.d("Enter success:" + toGameSDKRoleBean.toString());
                    String strRoleInfo = serializeRoleBean(toGameSDKRoleBean);
                    nativeEnterGameReportSuccess(strRoleInfo);
                }
            };
        }
        // Registered before enterGame for the same reason as in createRoleReport.
        TOGameSDK.getInstance().setToGameSDKEnterGameCallback(enterGameCallback);
        TOGameSDKRoleBean tempRoleBean = deSerializeRoleBean(userId, serverId, roleId, roleName, remarks, vip, level, hp, money, balance);
        TOGameSDK.getInstance().enterGame(myActivity, tempRoleBean);
    }

    /**
     * Passes all purchase fields to the SDK unchanged. Because this object is the pay callback
     * registered in the constructor, outcomes return through onPaySuccess, onPayError, onPayCancel
     * or onNetError.
     */
    public void googlePay(String amount,String gameCurrency,String serverId,String roleName,String productId,String roleId,String gameExtend){
        TOGameSDK.getInstance().startGPay(myActivity,amount,gameCurrency,serverId,roleName,productId,roleId,gameExtend);
    }

    /**
     * Bind results from this method and bindFacebook return through onTOGameSDKBind or
     * onTOGameSDKBindError, since this object is the registered bind callback.
     */
    public void bindGoogle(){
        TOGameSDK.getInstance().startBindGoogle(myActivity);
    }

    public void bindFacebook(){
        TOGameSDK.getInstance().startBindFaceBook(myActivity);
    }

    public void dismissLoading() {
    }

    public void showLoading(String msg) {
    }

    /**
     * Reads the stored user bean from TopGameSp and returns it as JSON; a null bean yields an
     * empty string.
     */
    public String getUserInfo() {
        return serializeUserInfo(TopGameSp.getUserInfo(myActivity));
    }

    public void saveUserInfo(String userId, String userName, String regType, String groupId, String session, String userState, String time, String sign, String password) {
        // The numeric fields are parsed as decimal, as getUserInfo writes them. Null, empty or
        // non-numeric text throws NumberFormatException before anything is saved.
        int iRegType = Integer.valueOf(regType);
        int iGroupId = Integer.valueOf(groupId);
        int iUserState = Integer.valueOf(userState);
        // Parsed as a long, so time values wider than 32 bits are kept.
        long ltime = Long.valueOf(time);
        TOGameUserBean tempUserBean = deSerializeUserInfo(userId, userName, iRegType, iGroupId, session, iUserState, ltime, sign, password);
        TopGameSp.saveUserInfo(myActivity, tempUserBean);
    }

    /**
     * Same shape as getUserInfo: a stored role is returned as JSON, and a null role as an empty
     * string.
     */
    public String getRole() {
        return serializeRoleBean(TopGameSp.getRole(myActivity));
    }

    /**
     * Arguments must follow deSerializeRoleBean's order, in which remarks comes fifth even though
     * it is the last key in the JSON output.
     */
    public void saveRole(String userId, String serverId, String roleId, String roleName, String remarks, String vip, String level, String hp, String money, String balance) {
        TOGameSDKRoleBean tempRoleBean = deSerializeRoleBean(userId, serverId, roleId, roleName, remarks, vip, level, hp, money, balance);
        TopGameSp.saveRole(myActivity, tempRoleBean);
    }

    //java bean -> JSON string for native
    public String serializeRoleBean(TOGameSDKRoleBean newRoleBean) {
        // An absent bean gives an empty string rather than "{}", so native code must treat empty
        // as "no role".
        if (newRoleBean == null) {
            return "";
        }
        // Every value is written as a quoted JSON string in a fixed key order. A uid of 7 and a
        // sid of s1 produce {"userId":"7","serverId":"s1",... . jsonText escapes quotes and
        // backslashes and writes a null getter result as the text null inside the quotes.
        String strRoleBean = "{";

        strRoleBean += "\"userId\":\"";
        strRoleBean += jsonText(newRoleBean.getUid());

        strRoleBean += "\",\"serverId\":\"";
        strRoleBean += jsonText(newRoleBean.getSid());

        strRoleBean += "\",\"roleId\":\"";
        strRoleBean += jsonText(newRoleBean.getRole_id());

        strRoleBean += "\",\"roleName\":\"";
        strRoleBean += jsonText(newRoleBean.getRole_name());

        strRoleBean += "\",\"vip\":\"";
        strRoleBean += jsonText(newRoleBean.getVip());

        strRoleBean += "\",\"level\":\"";
        strRoleBean += jsonText(newRoleBean.getLevel());

        // The bean's getTili value is exported under the key "hp", matching the hp argument that
        // deSerializeRoleBean stores with setTili.
        strRoleBean += "\",\"hp\":\"";
        strRoleBean += jsonText(newRoleBean.getTili());

        strRoleBean += "\",\"money\":\"";
        strRoleBean += jsonText(newRoleBean.getMoney());

        strRoleBean += "\",\"balance\":\"";
        strRoleBean += jsonText(newRoleBean.getBalance());

        strRoleBean += "\",\"remarks\":\"";
        strRoleBean += jsonText(newRoleBean.getRemarks());

        strRoleBean += "\"}";

        return strRoleBean;
    }

    //native values -> java bean
    public TOGameSDKRoleBean deSerializeRoleBean(String userId, String serverId, String roleId, String roleName, String remarks, String vip, String level, String hp, String money, String balance) {
        // Copies each argument into a fresh bean with no parsing or checks, so nulls and empty
        // strings are stored as given.
        TOGameSDKRoleBean tempRoleBean = new TOGameSDKRoleBean();
        tempRoleBean.setUid(userId);
        tempRoleBean.setSid(serverId);
        tempRoleBean.setRole_id(roleId);
        tempRoleBean.setRole_name(roleName);
        tempRoleBean.setRemarks(remarks);
        tempRoleBean.setVip(vip);
        tempRoleBean.setLevel(level);
        tempRoleBean.setTili(hp);
        tempRoleBean.setMoney(money);
        tempRoleBean.setBalance(balance);
        return tempRoleBean;
    }

    //java bean -> JSON string for native
    public String serializeUserInfo(TOGameUserBean newUserInfo) {
        // Like serializeRoleBean, a null bean yields an empty string and all values, including the
        // numeric ones, are quoted in the output.
        if (newUserInfo == null) {
            return "";
        }

        String strUserInfo = "{";
        strUserInfo += "\"userId\":\"";
        strUserInfo += jsonText(newUserInfo.getUid());

        strUserInfo += "\",\"userName\":\"";
        strUserInfo += jsonText(newUserInfo.getUsername());

        strUserInfo += "\",\"regType\":\"";
        strUserInfo += newUserInfo.getReg_type();

        strUserInfo += "\",\"groupId\":\"";
        strUserInfo += newUserInfo.getGroup_id();

        strUserInfo += "\",\"session\":\"";
        strUserInfo += jsonText(newUserInfo.getSession());

        strUserInfo += "\",\"userState\":\"";
        strUserInfo += newUserInfo.getUser_state();

        strUserInfo += "\",\"time\":\"";
        strUserInfo += newUserInfo.getTime();

        strUserInfo += "\",\"sign\":\"";
        strUserInfo += jsonText(newUserInfo.getSign());

        strUserInfo += "\",\"password\":\"";
        strUserInfo += jsonText(newUserInfo.getPassword());

        strUserInfo += "\"}";

        return strUserInfo;
    }

    // A value as the text inside a JSON string: quotes, backslashes and control characters escaped
    private static String jsonText(Object value) {
        String quoted = JSON.toJson(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    //native values -> java bean
    public TOGameUserBean deSerializeUserInfo(String userId, String userName, int regType, int groupId, String session, int userState, long time, String sign, String password) {
        // Takes the already parsed numbers from saveUserInfo and copies every field into a new
        // bean unchanged.
        TOGameUserBean tempUserBean = new TOGameUserBean();
        tempUserBean.setUid(userId);
        tempUserBean.setUsername(userName);
        tempUserBean.setReg_type(regType);
        tempUserBean.setGroup_id(groupId);
        tempUserBean.setSession(session);
        tempUserBean.setUser_state(userState);
        tempUserBean.setTime(time);
        tempUserBean.setSign(sign);
        tempUserBean.setPassword(password);
        return tempUserBean;
    }

    @Override
    public void onTOGameSDKBindError(Exception e) {
        LogUtils.d("Bind Error: " + e.getMessage());
        // Network and SDK exceptions pass their own message to native code; any other exception is
        // reduced to a fixed "Bind Error" text.
        if (e instanceof TOGameNetException || e instanceof TOGameSDKException) {
            nativeBindError(e.getMessage());
        } else {
            nativeBindError("Bind Error");
        }
    }

    @Override
    public void onTOGameSDKBind(TOGameSDKCommonBean toGameSDKCommonBean) {
        LogUtils.d("Bind success: " + toGameSDKCommonBean.getMsg());
        nativeBindSuccess(toGameSDKCommonBean.getMsg());
    }

    @Override
    public void onTOGameSDKRegisterError(Exception e) {
        LogUtils.d("Register Error: " + e.getMessage());
    }

    @Override
    public void onTOGameSDKRegister(String userId, String username, String session, int groupId, int userState) {
        LogUtils.d("Register success");
    }

    @Override
    public void onTOGameSDKLoginError(Exception e) {
        LogUtils.d("Login Error: " + e.getMessage());
        // A network error shows its own message; anything else shows a generic text. Either way
        // the login panel is shown again so the user can retry.
        if (e instanceof TOGameNetException) {
            ToastUtils.showToast(myActivity, e.getMessage());
        } else {
            ToastUtils.showToast(myActivity, "Login failed.Please try again.");
        }
        showLoginPanel();
    }

    @Override
    public void onTOGameSDKLogin(String userId, String username, String session, String accessToken, int groupId, int userState) {
        dismissLoading();

        // The panel is hidden before native code is told, so the game takes over with the SDK
        // panel already going away.
        hideLoginPanel();

        LogUtils.d("Login success. userId:" + userId + ", username:" + username + ", groupId:" + groupId + ", userState:" + userState);

        nativeLoginSuccess(userId, username, session, accessToken, groupId, userState);
    }

    @Override
    public void onPaySuccess(String msg) {
        // dismissLoading is called first on every pay outcome, so any loading state ends before
        // native code is notified.
        dismissLoading();
        LogUtils.d("Pay Success: " + msg);
        nativePaySuccess(msg);
    }

    @Override
    public void onPayError(Exception e) {
        dismissLoading();
        LogUtils.d("Pay Error: " + e.getMessage());
        nativePayError(e.getMessage());
    }

    @Override
    public void onNetError(Exception e) {
        dismissLoading();
        LogUtils.d("Net Error:" + e.getMessage());
        // The message is shown to the user as a toast and also passed to native code.
        ToastUtils.showToast(myActivity, e.getMessage());
        nativeNetError(e.getMessage());
    }

    @Override
    public void onPayCancel() {
        dismissLoading();
        LogUtils.d("Pay Cancel");
        ToastUtils.showToast(myActivity, "Pay Cancel");
        nativePayCancel();
    }

    @Override
    public void onTOGameSDKLogout(String uid,String userName ,String session) {
        LogUtils.d("Logout");
        nativeLogoutCallback(uid, userName, session);
    }

    @Override
    public void onTOGameSDKReLoginError(Exception e) {
        LogUtils.d("ReLoginError: " + e.getMessage());
        if (e instanceof TOGameNetException) {
            ToastUtils.showToast(myActivity, e.getMessage());
        } else {
            ToastUtils.showToast(myActivity, "Login failed.Please try again.");
        }
        // After the toast, an SDK exception also logs the stored session out, and then the login
        // panel is shown again, so a failed re-login ends with a fresh login.
        if (e instanceof TOGameSDKException) {
            TOGameSDK.getInstance().logout(myActivity);
        }

        showLoginPanel();
    }

    @Override
    public void onTOGameSDKReLogin(String userId, String username, String session, String accessToken, int groupId, int userState) {
        dismissLoading();

        hideLoginPanel();

        LogUtils.d("ReLogin success. userId:" + userId + ", username:" + username + ", groupId:" + groupId + ", userState:" + userState);

        // Re-login success uses the same native method as a normal login, so native code receives
        // both the same way.
        nativeLoginSuccess(userId, username, session, accessToken, groupId, userState);

    }

    /**
     * These are implemented in the native game library and are the only way results leave Java;
     * the handlers and report callbacks above call them, often from non-UI threads.
     */
    public native void nativeCreateRoleReportError(String error);

    public native void nativeCreateRoleReportSuccess(String roleInfo);

    public native void nativeEnterGameReportError(String error);

    public native void nativeEnterGameReportSuccess(String roleInfo);

    public native void nativeAppStartReportError(String error);

    public native void nativeAppStartReportSuccess();

    public native void nativeChooseServiceReportError(String error);

    public native void nativeChooseServiceReportSuccess();

    public native void nativeLoginSuccess(String userId, String username, String session, String accessToken, int groupId, int userState);

    public native void nativeLoginError(String error);

    public native void nativePaySuccess(String msg);

    public native void nativePayError(String error);

    public native void nativePayCancel();

    public native void nativeNetError(String error);

    public native void nativeLogoutCallback(String uid, String userName, String session);

    public native void nativeBindSuccess(String msg);

    public native void nativeBindError(String msg);
}
