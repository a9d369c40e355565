/*
 * A dialog that asks for a phone number and a verification code and sends them to the server for
 * the current account. Dial codes cached in SharedPreferences are shown at once, and a network
 * fetch then refreshes both the list and the cache. The chosen area-code bean is stored as the tag
 * of the area-code TextView by setAreaCode, and both button handlers read that tag and put its
 * value in front of the typed number. The submit result goes to the SDK's phone callback, and the
 * dialog closes only when the server returns code 1.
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

/**
 * One instance is both the click listener for the buttons and the item listener for the area-code
 * list, so a pick from the list comes back through onAreaCodeItemClick.
 */
public class TOGameSDKValidatePhone extends TOGameSDKBaseDialog implements View.OnClickListener, TOGameSDKAreaCodeAdapter.OnItemClickListener {

    private ImageView t1gIvClose;
    /**
     * t1gTvPhoneArea shows the chosen dial code and also carries the chosen TOGameSDKAreaCodeBean
     * as its tag, which onClick reads to build the full number.
     */
    private TextView t1gTvAccount, t1gTvAccountTip, t1gTvPhoneArea;
    private TextView t1gTvGetCode, t1gTvValidateOK;
    private EditText t1gEtPhone, t1gEtCode;
    /**
     * The area-code list and t1gLayout are switched as a pair, so only one of them is visible at a
     * time.
     */
    private RecyclerView t1gRvAreaNum;
    private LinearLayout t1gLayout;
    private TOGameSDKAreaCodeAdapter areaCodeAdapter;
    /**
     * Bound to the get-code TextView in initView, and started only after the server accepts a code
     * request.
     */
    private TOGameSDKCodeCountTime codeCountTime;

    /**
     * Set in initView and null-checked before the phone callback is used in submit.
     */
    private TOGameSDK toGameSDK;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base dialog's styling is applied to the dialog before the layout is inflated.
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_phone_validate, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View v) {
        toGameSDK = TOGameSDK.getInstance();

        t1gTvAccount = v.findViewById(R.id.t1gTvAccount);
        t1gTvAccountTip = v.findViewById(R.id.t1gTvAccountTip);
        t1gIvClose = v.findViewById(R.id.t1gIvClose);

        t1gTvPhoneArea = v.findViewById(R.id.t1gTvPhoneArea);
        t1gEtPhone = v.findViewById(R.id.t1gEtPhone);
        t1gRvAreaNum = v.findViewById(R.id.t1gRvAreaNum);
        t1gLayout = v.findViewById(R.id.t1gLayout);

        t1gEtCode = v.findViewById(R.id.t1gEtCode);
        t1gTvGetCode = v.findViewById(R.id.t1gTvGetCode);
        t1gTvValidateOK = v.findViewById(R.id.t1gTvValidateOK);

        // Vertical list with a divider; the adapter gets this dialog as its listener, so a tapped
        // row ends up in onAreaCodeItemClick.
        t1gRvAreaNum.setLayoutManager(new LinearLayoutManager(getActivity()));
        t1gRvAreaNum.addItemDecoration(new RecycleViewDivider(getActivity(), 1.0F));
        areaCodeAdapter = new TOGameSDKAreaCodeAdapter(getActivity(), this);
        t1gRvAreaNum.setAdapter(areaCodeAdapter);

        // The countdown is tied to the get-code TextView and is enabled at the start, so the first
        // request can be made.
        codeCountTime = new TOGameSDKCodeCountTime(getActivity(), t1gTvGetCode);
        codeCountTime.setEnable(true);

        t1gIvClose.setOnClickListener(this);
        t1gTvPhoneArea.setOnClickListener(this);
        t1gTvGetCode.setOnClickListener(this);
        t1gTvValidateOK.setOnClickListener(this);

        // Called last because the cached path may call areaCodeAdapter.setData and setAreaCode at
        // once, so the adapter and views must already exist.
        getAreaCode();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window parameters are applied in onStart, once the dialog exists, and not while the view
        // is being built.
        windowParams(getDialog());
    }


    @Override
    public void onDestroyView() {
        codeCountTime.cancel();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvPhoneArea) {
            // Opening the list hides the form and closing it brings the form back. The keyboard is
            // hidden either way.
            if (t1gRvAreaNum.getVisibility() == View.GONE) {
                t1gRvAreaNum.setVisibility(View.VISIBLE);
                t1gLayout.setVisibility(View.GONE);
            } else {
                t1gRvAreaNum.setVisibility(View.GONE);
                t1gLayout.setVisibility(View.VISIBLE);
            }
            //hide keyboard
            TOGameSDKUtils.hideSoftInput(t1gTvPhoneArea);
        } else if (view.getId() == R.id.t1gTvGetCode) {
            // Only emptiness is checked; the number is sent in whatever form the user typed it.
            String phone = t1gEtPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast(res.getString(R.string.t1g_please_input_phone_number));
            } else {
                //hide keyboard
                TOGameSDKUtils.hideSoftInput(t1gTvGetCode);

                TOGameSDKAreaCodeBean codeBean = (TOGameSDKAreaCodeBean) t1gTvPhoneArea.getTag();
                if (codeBean == null) {
                    showToast(res.getString(R.string.t1g_please_select_areacode));
                    return;
                }
                // The dial code is joined directly to the typed digits. For example, a value of
                // "+1" and input "5550100" gives "+15550100".
                phone = codeBean.getVal() + phone;
                getVerCode(phone);
            }
        } else if (view.getId() == R.id.t1gTvValidateOK) {
            String phone = t1gEtPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast(res.getString(R.string.t1g_please_input_phone_number));
            } else {
                // The code is checked only after the phone field is known to be non-empty, so an
                // empty phone gets its own toast first.
                String vCode = t1gEtCode.getText().toString();
                if (TextUtils.isEmpty(vCode)) {
                    showToast(res.getString(R.string.t1g_please_input_code));
                } else {
                    TOGameSDKAreaCodeBean codeBean = (TOGameSDKAreaCodeBean) t1gTvPhoneArea.getTag();
                    if (codeBean == null) {
                        showToast(res.getString(R.string.t1g_please_select_areacode));
                        return;
                    }
                    phone = codeBean.getVal() + phone;
                    submit(phone, vCode);
                }
            }
        }
    }

    private void getAreaCode() {
        // use the cached area codes first
        String acStr = TOGameSDKSharedPreferences.getAreaCode(getActivity());
        if (!TextUtils.isEmpty(acStr)) {
            Gson gson = new Gson();
            ArrayList<TOGameSDKAreaCodeBean> list = gson.fromJson(acStr, TOGameSDKRefUtils.type(ArrayList.class, TOGameSDKAreaCodeBean.class));
            // The first entry becomes the default selection.
            if (list != null && list.size() > 0) {
                areaCodeAdapter.setData(list);
                setAreaCode(list.get(0));
            }
        }

        // The request is always made, even when the cache filled the list, so both the list and
        // the cache are refreshed.
        showLoading();
        String url = "https://mobi-api.gamesdk.example/tools/phone_code";
        Map<String, String> map = new HashMap<>();
        Map<String, String> header = new HashMap<>();

        // Missing sign or secret-id values are sent as empty strings rather than left out of the
        // headers.
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) signStr = "";
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) secret_id = "";
        header.put("secret-id", secret_id);

        // The callback is given a list-bean type, so onResponse receives the body already parsed
        // into a TOGameSDKCommonListBean of area codes.
        TOGameSDKRequestData.requestGet(getActivity(), url, map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonListBean.class, TOGameSDKAreaCodeBean.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // Only the "data" field is cached, and only on code 1. That is the array
                    // string that the Gson call above parses back into a list.
                    if (jsonObject.getInt("code") == 1) {
                        TOGameSDKSharedPreferences.updateAreaCode(getActivity(), jsonObject.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only the loading indicator is dismissed; any list loaded from the
                // cache stays in place.
                dismissLoading();
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonListBean<TOGameSDKAreaCodeBean> listBean = (TOGameSDKCommonListBean<TOGameSDKAreaCodeBean>) response;
                // On success the adapter data is replaced and the selection is reset to the first
                // entry, which overrides a pick made from the cached list in the meantime.
                if (listBean.getCode() == 1) {
                    ArrayList<TOGameSDKAreaCodeBean> list = listBean.getData();
                    if (list != null && list.size() > 0) {
                        areaCodeAdapter.setData(list);
                        setAreaCode(list.get(0));
                    }
                }
            }
        });
    }

    /**
     * Posts the full number. On code 1 it starts the countdown on the get-code view; any other
     * code shows the server message, and a network error the check-network toast.
     */
    private void getVerCode(String phoneNumStr) {
        showLoading();
        String url = "https://mobi-u-api.gamesdk.example/user/phone_ver_bind";
        Map<String, String> map = new HashMap<>();
        map.put("telephone", phoneNumStr);
        Map<String, String> header = new HashMap<>();

        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) signStr = "";
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) secret_id = "";
        header.put("secret-id", secret_id);

        TOGameSDKRequestData.requestPost(getActivity(), url, map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {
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
                TOGameSDKCommonBean<Object> commonBean = (TOGameSDKCommonBean<Object>) response;
                if (commonBean.getCode() == 1) {
                    codeCountTime.start();
                } else {
                    showToast(commonBean.getMsg());
                }
            }
        });
    }

    /**
     * Posts the number and code. Every server reply is shown as a toast and passed to the phone
     * callback, whatever its code.
     */
    private void submit(String telephone, String ver_code) {
        showLoading();
        String url = "https://mobi-u-api.gamesdk.example/user/phone_bind";
        Map<String, String> map = new HashMap<>();
        map.put("telephone", telephone);
        map.put("ver_code", ver_code);
        Map<String, String> header = new HashMap<>();

        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) signStr = "";
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) secret_id = "";
        header.put("secret-id", secret_id);

        TOGameSDKRequestData.requestPost(getActivity(), url, map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {
            @Override
            public void onBody(String body) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                // A network failure shows a connection message and is passed to the callback's
                // error method.
                showToast(res.getString(R.string.t1g_check_u_net));
                //callback
                if (toGameSDK != null && toGameSDK.getToGameSDKVPhoneCallback() != null)
                    toGameSDK.getToGameSDKVPhoneCallback().onTOGameSDKVPhoneError(e);
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean<Object> commonBean = (TOGameSDKCommonBean<Object>) response;
                showToast(commonBean.getMsg());
                //callback
                if (toGameSDK != null && toGameSDK.getToGameSDKVPhoneCallback() != null)
                    toGameSDK.getToGameSDKVPhoneCallback().onTOGameSDKVPhone(commonBean);

                // Only code 1 closes the dialog, so after any other reply the user can correct the
                // input and submit again.
                if (commonBean.getCode() == 1) {
                    dismiss();
                }
            }
        });
    }

    /**
     * The tag keeps the whole bean so later clicks can read its value. The label shows the area
     * followed by the value.
     */
    private void setAreaCode(TOGameSDKAreaCodeBean codeBean) {
        t1gTvPhoneArea.setTag(codeBean);
        t1gTvPhoneArea.setText(codeBean.getArea() + codeBean.getVal());
    }

    @Override
    public void onAreaCodeItemClick(TOGameSDKAreaCodeBean codeBean) {
        setAreaCode(codeBean);

        //hide area code view
        t1gRvAreaNum.setVisibility(View.GONE);
        t1gLayout.setVisibility(View.VISIBLE);
    }
}
