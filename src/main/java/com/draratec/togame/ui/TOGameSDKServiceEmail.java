/*
 * Dialog for the customer service email, whose text comes from the layout because the code never
 * sets it; the close icon dismisses it.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;

/**
 * 客服邮箱
 */

public class TOGameSDKServiceEmail extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TextView t1gTvEmail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_customer_service_email, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        // The email view keeps the text the layout gives it; nothing here changes that text.
        t1gTvEmail = view.findViewById(R.id.t1gTvEmail);
        t1gIvClose.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window parameters are applied in onStart, after onViewCreated has already built and
        // wired the view.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        }
    }
}
