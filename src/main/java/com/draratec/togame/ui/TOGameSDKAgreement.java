/*
 * Shows a fixed agreement dialog from the t1g_agreement layout; the close icon and the agree
 * button both just dismiss it, and nothing records which one was tapped or that the user agreed.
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

public class TOGameSDKAgreement extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TextView t1gTvContent;
    private TextView t1gTvAgree;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class's dialog styling is applied to the dialog before the layout is inflated
        // into the container.
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_agreement, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvContent = view.findViewById(R.id.t1gTvContent);
        t1gTvAgree = view.findViewById(R.id.t1gTvAgree);

        t1gIvClose.setOnClickListener(this);
        t1gTvAgree.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after super.onStart, which shows the dialog, so its window exists when the base
        // class adjusts it; no explicit size is passed here.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        // Either id leads to the same dismissal, so agreeing and closing behave identically.
        if (view.getId() == R.id.t1gTvAgree || view.getId() == R.id.t1gIvClose) {
            dismiss();
        }
    }

}
