/*
 * Shows a received gift's name and code in a dialog and lets the user copy the code to the
 * clipboard. The caller must pass the TOGameSDKCdkeyBean through setCdkeyBean before the view is
 * created, because initView reads it once to fill the texts.
 */
package com.draratec.togame.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.bean.TOGameSDKCdkeyBean;

public class TOGameSDKGetGiftSuccess extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TextView t1gTvSuccess;
    private TextView t1gTvGiftName;
    private TextView t1gTvGiftNumber;
    private TextView t1gTvCopy;
    private TextView t1gTvExchange;
    /**
     * Read only in initView, so a later setCdkeyBean call does not refresh the texts already
     * shown.
     */
    private TOGameSDKCdkeyBean cdkeyBean;
    private ClipboardManager cm;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_get_gift_success, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        // The clipboard service is taken from the hosting activity when the view is built, so it
        // is ready before any copy click.
        cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvSuccess = view.findViewById(R.id.t1gTvSuccess);
        t1gTvGiftName = view.findViewById(R.id.t1gTvGiftName);
        t1gTvGiftNumber = view.findViewById(R.id.t1gTvGiftNumber);
        t1gTvCopy = view.findViewById(R.id.t1gTvCopy);
        t1gTvExchange = view.findViewById(R.id.t1gTvExchange);
        t1gIvClose.setOnClickListener(this);
        t1gTvCopy.setOnClickListener(this);

        // Without a bean the dialog dismisses itself at once. The listeners above are already
        // registered, and the texts keep their layout defaults.
        if (cdkeyBean == null) {
            dismiss();
            return;
        }
        t1gTvGiftNumber.setText(cdkeyBean.getCdkey());
        t1gTvGiftName.setText(cdkeyBean.getGift_name());
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvCopy) {
            // Copies the text shown in the code view, which is the cdkey set in initView, as plain
            // text with no label.
            ClipData mClipData = ClipData.newPlainText(null, t1gTvGiftNumber.getText());
            cm.setPrimaryClip(mClipData);
            showToast(res.getString(R.string.t1g_copy_success));
        }
    }

    public TOGameSDKCdkeyBean getCdkeyBean() {
        return cdkeyBean;
    }

    public void setCdkeyBean(TOGameSDKCdkeyBean cdkeyBean) {
        this.cdkeyBean = cdkeyBean;
    }
}
