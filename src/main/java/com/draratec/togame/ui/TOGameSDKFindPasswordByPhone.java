/*
 * Lets the user reset a password with a verification code requested for a phone number. The user
 * picks an area code, enters the number, requests a code, then submits the code with a new
 * password typed twice. On view creation getAreaCode fills the area-code list, first from a cached
 * JSON copy in shared preferences and then from the server, and selects its first entry. The
 * chosen TOGameSDKAreaCodeBean is kept as the tag of the area-code label, and both the code
 * request and the reset prepend its value to the typed number. A successful code request starts
 * the countdown on the get-code button, and a successful reset closes the dialog.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.base.TOGameSDKCommonListBean;
import com.draratec.togame.bean.TOGameSDKAreaCodeBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.ui.adapter.TOGameSDKAreaCodeAdapter;
import com.draratec.togame.ui.view.RecycleViewDivider;
import com.draratec.togame.utils.TOGameSDKCodeCountTime;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TOGameSDKFindPasswordByPhone extends TOGameSDKBaseDialog implements View.OnClickListener, TOGameSDKAreaCodeAdapter.OnItemClickListener {
    private ImageView t1gIvClose;
    private TextView t1gTvPhoneArea;
    private EditText t1gEtPhone;
    private RecyclerView t1gRvAreaNum;
    private LinearLayout t1gLayout;
    private EditText t1gEtCode;
    private TextView t1gTvGetCode;
    private EditText t1gEtNewPassword;
    private EditText t1gEtNewPasswordAgain;
    private TextView t1gTvResetPassword;
    /**
     * Adapter for the area-code list; it reports the tapped entry back through
     * onAreaCodeItemClick.
     */
    private TOGameSDKAreaCodeAdapter areaCodeAdapter;
    /**
     * Countdown tied to the get-code button. It is created enabled in initView, started only after
     * the server accepts a code request, and cancelled in onDestroyView.
     */
    private TOGameSDKCodeCountTime codeCountTime;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_find_password_by_phone, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);

        t1gTvPhoneArea = view.findViewById(R.id.t1gTvPhoneArea);
        t1gEtPhone = view.findViewById(R.id.t1gEtPhone);
        t1gRvAreaNum = view.findViewById(R.id.t1gRvAreaNum);
        t1gLayout = view.findViewById(R.id.t1gLayout);

        t1gEtCode = view.findViewById(R.id.t1gEtCode);
        t1gTvGetCode = view.findViewById(R.id.t1gTvGetCode);

        t1gEtNewPassword = view.findViewById(R.id.t1gEtNewPassword);
        t1gEtNewPasswordAgain = view.findViewById(R.id.t1gEtNewPasswordAgain);
        t1gTvResetPassword = view.findViewById(R.id.t1gTvResetPassword);


        // The list uses a vertical layout with a divider between rows, and the adapter receives
        // this dialog as its item-click listener.
        t1gRvAreaNum.setLayoutManager(new LinearLayoutManager(getActivity()));
        t1gRvAreaNum.addItemDecoration(new RecycleViewDivider(getActivity(), 1.0F));
        areaCodeAdapter = new TOGameSDKAreaCodeAdapter(getActivity(), this);
        t1gRvAreaNum.setAdapter(areaCodeAdapter);

        codeCountTime = new TOGameSDKCodeCountTime(getActivity(), t1gTvGetCode);
        codeCountTime.setEnable(true);

        t1gIvClose.setOnClickListener(this);
        t1gTvPhoneArea.setOnClickListener(this);
        t1gTvGetCode.setOnClickListener(this);
        t1gTvResetPassword.setOnClickListener(this);


        // Runs last, after the adapter exists, because both the cache read and the server reply
        // hand their list to areaCodeAdapter and setAreaCode.
        getAreaCode();

    }


    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onDestroyView() {
        // Cancels the countdown, which was given t1gTvGetCode, before the views are destroyed.
        codeCountTime.cancel();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvPhoneArea) {
            // The area-code list and the form layout t1gLayout swap places: one of them is shown
            // and the other hidden, and each tap on the area-code label flips which one.
            if (t1gRvAreaNum.getVisibility() == View.GONE) {
                t1gRvAreaNum.setVisibility(View.VISIBLE);
                t1gLayout.setVisibility(View.GONE);
            } else {
                t1gRvAreaNum.setVisibility(View.GONE);
                t1gLayout.setVisibility(View.VISIBLE);
            }
            // Hides the keyboard whichever way the toggle went.
            TOGameSDKUtils.hideSoftInput(t1gTvPhoneArea);
        } else if (view.getId() == R.id.t1gTvGetCode) {
            String phone = t1gEtPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast(res.getString(R.string.t1g_please_input_phone_number));
            } else {
                TOGameSDKUtils.hideSoftInput(t1gTvGetCode);
                // The tag is set only by setAreaCode, so it stays null until an area-code list has
                // loaded from the cache or the server.
                TOGameSDKAreaCodeBean codeBean = (TOGameSDKAreaCodeBean) t1gTvPhoneArea.getTag();
                if (codeBean == null) {
                    showToast(res.getString(R.string.t1g_please_select_areacode));
                    return;
                }
                // The number sent is the area code's value followed by the typed digits with no
                // separator. For example, value "86" and input "5550100" give "865550100".
                phone = codeBean.getVal() + phone;
                getVerCode(phone);
            }
        } else if (view.getId() == R.id.t1gTvResetPassword) {
            // The reset checks run in this order: phone, area code, verification code, new
            // password, then that both password fields match. The first failing check shows its
            // toast and nothing is sent. An empty second field with a non-empty first one fails
            // only the equality check.
            String phone = t1gEtPhone.getText().toString();
            String vCode = t1gEtCode.getText().toString();
            String pwd = t1gEtNewPassword.getText().toString();
            String pwdAgain = t1gEtNewPasswordAgain.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast(res.getString(R.string.t1g_please_input_phone_number));
            } else {
                TOGameSDKUtils.hideSoftInput(t1gTvGetCode);
                TOGameSDKAreaCodeBean codeBean = (TOGameSDKAreaCodeBean) t1gTvPhoneArea.getTag();
                if (codeBean == null) {
                    showToast(res.getString(R.string.t1g_please_select_areacode));
                }else {
                    phone = codeBean.getVal() + phone;
                    if (TextUtils.isEmpty(vCode)) {
                        showToast(res.getString(R.string.t1g_please_input_code));
                    } else if (TextUtils.isEmpty(pwd)) {
                        showToast(res.getString(R.string.t1g_please_input_new_password));
                    } else if (!TextUtils.equals(pwd, pwdAgain)) {
                        showToast(res.getString(R.string.t1g_error_password_not_equals));
                    } else {
                        resetPwd(phone, vCode, pwd);
                    }
                }
            }
        }
    }


    @Override
    public void onAreaCodeItemClick(TOGameSDKAreaCodeBean codeBean) {
        // Picking an entry closes the list and shows the form again, the same state as the second
        // branch of the toggle in onClick.
        t1gRvAreaNum.setVisibility(View.GONE);
        t1gLayout.setVisibility(View.VISIBLE);
        setAreaCode(codeBean);
    }


    private void getAreaCode() {
        // Show the cached area codes first, then refresh them from the server
        String acStr = TOGameSDKSharedPreferences.getAreaCode(getActivity());
        // Anything but a non-empty parsed list leaves the adapter and the current selection
        // unchanged.
        if (!TextUtils.isEmpty(acStr)) {
            Gson gson = new Gson();
            // The cache holds the JSON array text stored by onBody below, so it is parsed back as
            // an ArrayList of TOGameSDKAreaCodeBean.
            ArrayList<TOGameSDKAreaCodeBean> list = gson.fromJson(acStr, TOGameSDKRefUtils.type(ArrayList.class, TOGameSDKAreaCodeBean.class));
            if (list != null && list.size() > 0) {
                areaCodeAdapter.setData(list);
                // The first entry becomes the default selection, so the tag check in onClick
                // passes as soon as any list is shown.
                setAreaCode(list.get(0));
            }
        }
        // The request is sent even when the cache already filled the list, so the server copy
        // replaces it; the query map stays empty.
        showLoading();
        Map<String, String> map = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        // Same header rule as the other requests: a null or empty sign or secret id is sent as an
        // empty string.
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);
        TOGameSDKRequestData.requestGet(getActivity(), "https://tools-api.example/tools/phone_code", map, header,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonListBean.class, TOGameSDKAreaCodeBean.class)) {
                    @Override
                    public void onBody(String body) {
                        TOGameSDKLogUtils.i("" + body);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // Only a code of 1 refreshes the cache, and getString on the data
                            // field stores its JSON text, which the Gson call above reads back. A
                            // body that is not JSON, or that lacks code or data, is logged and the
                            // cache is left as it was.
                            if (jsonObject.getInt("code") == 1) {
                                TOGameSDKSharedPreferences.updateAreaCode(getActivity(), jsonObject.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure only hides the loading indicator, with no toast; any list
                        // already loaded from the cache stays in place.
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        TOGameSDKCommonListBean listBean = (TOGameSDKCommonListBean) response;
                        // On success the server list replaces the adapter data and resets the
                        // selection to its first entry. This discards any area code the user
                        // picked before the reply arrived.
                        if (listBean.getCode() == 1) {
                            ArrayList<TOGameSDKAreaCodeBean> list = (ArrayList<TOGameSDKAreaCodeBean>) listBean.getData();

                            if (list != null && list.size() > 0) {
                                areaCodeAdapter.setData(list);
                                setAreaCode(list.get(0));
                            }

                        }


                    }
                });
    }

    private void setAreaCode(TOGameSDKAreaCodeBean codeBean) {
        t1gTvPhoneArea.setTag(codeBean);
        // The label shows the area text and the value joined with no separator.
        t1gTvPhoneArea.setText(codeBean.getArea() + codeBean.getVal());
    }

    private void getVerCode(String phoneNumStr) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        // The full number, including its area-code prefix, goes in the telephone query parameter.
        map.put("telephone", phoneNumStr);
        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);
        TOGameSDKRequestData.requestGet(getActivity(), "https://user-api.example/user/phone_ver_pwd", map, header,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {
                    @Override
                    public void onBody(String body) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        showToast(res.getString(R.string.t1g_check_u_net));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                        if (commonBean.getCode() == 1) {
                            // The countdown starts only when the server accepts the request; any
                            // other code shows the server message and does not start it.
                            codeCountTime.start();
                        } else {
                            showToast(commonBean.getMsg());
                        }
                    }
                });
    }

    private void resetPwd(String phone, String ver_code, String password) {
        showLoading();
        // The new password is sent only as the MD5 string from string2MD5, while the phone and
        // code go as entered. This call is a POST, where the other requests use GET.
        String md5Password = TOGameSDKUtils.string2MD5(password);
        Map<String, String> map = new HashMap<>();
        map.put("telephone", phone);
        map.put("ver_code", ver_code);
        map.put("password", md5Password);
        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);
        TOGameSDKRequestData.requestPost(getActivity(), "https://user-api.example/user/chpwd_by_phone", map, header,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {
                    @Override
                    public void onBody(String body) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        showToast(res.getString(R.string.t1g_check_u_net));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                        // The server message is always shown. Code 1 closes the dialog, and any
                        // other code keeps the entered values so the user can correct them.
                        showToast(commonBean.getMsg());
                        if (commonBean.getCode() == 1) {
                            dismiss();
                        }
                    }
                });
    }
}
