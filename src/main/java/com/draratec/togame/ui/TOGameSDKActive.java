/*
 * Shows a dialog with an auto-advancing image carousel built from the banner beans passed to
 * setData, which has to run before the view is created because initView reads the list only once.
 * setData copies each bean's image URL into imageList in the same order, so a carousel position
 * indexes straight back into data to find the tapped banner's link. If setData never ran or got an
 * empty list, the dialog closes itself right after setup. The checkbox state is written to shared
 * preferences on dismissal, as either the dismissal time or zero.
 */
package com.draratec.togame.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.bean.TOGameSDKBannerBean;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKDensityUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TOGameSDKActive extends TOGameSDKBaseDialog implements View.OnClickListener {

    private Banner t1gBanner;
    private ImageView t1gIvClose;
    private CheckBox t1gCbShow;
    /**
     * Null until setData runs; initView builds the carousel or closes the dialog depending on
     * whether this holds any beans.
     */
    private List<TOGameSDKBannerBean> data;
    /**
     * Image URLs in the same order as data and rebuilt on every setData call, so carousel slide i
     * shows data.get(i).
     */
    private ArrayList<String> imageList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_active, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        if (data != null && data.size() > 0) {
            t1gBanner = view.findViewById(R.id.t1gBanner);
            t1gIvClose = view.findViewById(R.id.t1gIvClose);
            t1gCbShow = view.findViewById(R.id.t1gCbShow);
            // The box starts checked exactly when showToday returns false, and whatever state it
            // has at dismissal is written back in onDismiss.
            t1gCbShow.setChecked(!TOGameSDKSharedPreferences.showToday(getActivity()));
            t1gIvClose.setOnClickListener(this);
            t1gBanner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(getActivity())
                            .load((String) path)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.t1g_banner_default_img)//图片加载出来前，显示的图片
                                    .error(R.drawable.t1g_banner_default_img)//图片加载失败后，显示的图片
                                    .fallback(R.drawable.t1g_banner_default_img))//url为空的时候,显示的图片
                            .into(imageView);
                }
            });
            // Each slide stays on screen for 2500 ms before the carousel advances.
            t1gBanner.setDelayTime(2500);
            t1gBanner.setIndicatorGravity(6);
            t1gBanner.setBannerStyle(1);
            t1gBanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The position can index data directly because imageList was built from data
                    // in the same order; a blank link makes the tap do nothing, otherwise the URL
                    // goes to whatever app handles ACTION_VIEW.
                    TOGameSDKBannerBean bannerBean = data.get(position);
                    String linkUrl = bannerBean.getLink_url();
                    if (!TextUtils.isEmpty(linkUrl)) {
                        Uri uri = Uri.parse(linkUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            });
            t1gBanner.setImages(imageList);
            // Started only after the loader, timing, style and click listener are set, so the
            // carousel runs with all of them in place.
            t1gBanner.start();
        } else {
            // Dismissed once the dialog is set up: dismissing while its view is being created
            // leaves the fragment with no dialog to finish showing.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is set to 524 by 340 dp, converted to this device's pixels by dp2px, after
        // super.onStart has shown the dialog.
        windowParams(getDialog(), TOGameSDKDensityUtils.dp2px(getActivity(), 524.0F), TOGameSDKDensityUtils.dp2px(getActivity(), 340.0F));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        }
    }

    public List<TOGameSDKBannerBean> getData() {
        return data;
    }

    /**
     * Must be called before the dialog is shown, and a null list throws at data.size(); for two
     * beans, imageList becomes their two image URLs in the same order.
     */
    public void setData(List<TOGameSDKBannerBean> data) {
        this.data = data;
        imageList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            imageList.add(data.get(i).getImg_url());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With no banners the checkbox was never bound, and the stored choice stays.
        if (t1gCbShow != null) {
            if (t1gCbShow.isChecked()) {
                // Checked stores the dismissal time in milliseconds; unchecked replaces any stored
                // time with 0.
                TOGameSDKSharedPreferences.updateShowToday(getActivity(), System.currentTimeMillis());
            } else {
                TOGameSDKSharedPreferences.updateShowToday(getActivity(), 0L);
            }
        }
        super.onDismiss(dialog);
    }
}
