/*
 * Base DialogFragment for the SDK's dialogs that keeps the navigation bar hidden while a dialog is
 * up and offers shared helpers. onCreate stores the Resources in res. Subclasses can call
 * dialogStyle and windowParams on their Dialog to make it untitled, transparent, non-cancelable
 * and centred at a fixed size. The loading and toast fields each hold a single reused view. show
 * is overridden so that showing a dialog that is already added under the tag shows it again
 * instead of adding it twice.
 */
package com.draratec.togame.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.draratec.na.utils.HideNavBarUtil;
import com.draratec.togame.R;
import com.draratec.togame.ui.TOGameSDKLoading;
import com.draratec.togame.utils.TOGameSDKDensityUtils;

public class TOGameSDKBaseDialog extends DialogFragment {
	protected Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
	}


	/**
	 * Null or empty messages are ignored. The same Toast object is kept in the toast field and
	 * gets a freshly inflated view on each call, so a dialog never holds more than one Toast
	 * instance.
	 */
	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View layout = inflater.inflate(R.layout.t1g_toast, null);
			TextView contentTv = layout.findViewById(R.id.t1gTvToast);
			contentTv.setText(msg);
			if (toast == null) {
				toast = new Toast(getActivity());
			}
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
	}


	/**
	 * Call this before the dialog's content is set, because requestWindowFeature fails once
	 * content exists. It also makes the dialog ignore back presses and touches outside it.
	 */
	protected void dialogStyle(Dialog dialog) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		dialog.getWindow().setAttributes(params);

		HideNavBarUtil.hideNavigationBar(dialog.getWindow().getDecorView());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getShowsDialog()) {
			// 先让窗口不可获取焦点以保持导航栏隐藏，显示后再恢复焦点
			getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			HideNavBarUtil.hideWhenSystemUiVisible(getDialog().getWindow().getDecorView());
			HideNavBarUtil.hideNavigationBar(getDialog().getWindow().getDecorView());
			getDialog().getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					// Passing the complement with the same mask clears FLAG_NOT_FOCUSABLE, because
					// only the masked bits change and ~FLAG & FLAG is 0. Posting defers this to a
					// later main-thread turn, after the window has been shown with the navigation
					// bar hidden.
					getDialog().getWindow().setFlags(~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				}
			});
		}
	}

	/**
	 * Width and height are in pixels. A dimAmount of 0 leaves the activity behind the dialog
	 * undimmed.
	 */
	protected void windowParams(Dialog dialog, int width, int height) {
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = win.getAttributes();
		params.dimAmount = 0.0f;
		params.gravity = Gravity.CENTER;
		params.width = width;
		params.height = height;
		win.setAttributes(params);
	}

	/**
	 * Uses a default size of 365 x 280 dp, converted to pixels for the current screen density.
	 */
	protected void windowParams(Dialog dialog) {
		windowParams(dialog, TOGameSDKDensityUtils.dp2px(getActivity(), 365f), TOGameSDKDensityUtils.dp2px(getActivity(), 280f));
	}


	protected void showLoading() {
		showLoading(null);
	}

	/**
	 * dismissLoading clears the field first, so every call builds a fresh TOGameSDKLoading. A null
	 * msg is passed straight to setMsg.
	 */
	protected void showLoading(String msg) {
		dismissLoading();
		if (loading == null) {
			loading = new TOGameSDKLoading(getActivity());
		}
		loading.setMsg(msg);
		loading.show();
	}

	/**
	 * Exceptions thrown while dismissing are printed and ignored, and the field is cleared either
	 * way.
	 */
	protected void dismissLoading() {
		if (loading != null) {
			if (loading.isShowing()) {
				try {
					loading.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			loading = null;
		}
	}

	/**
	 * Returns false before the dialog is created and after it has been torn down.
	 */
	public boolean isShowing() {
		Dialog dialog = getDialog();
		return dialog != null ? dialog.isShowing() : false;
	}

	protected boolean isLoading() {
		return loading != null ? loading.isShowing() : false;
	}

	protected TOGameSDKLoading loading;
	protected Toast toast;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// commitAllowingStateLoss lets this run after the activity has saved its state. Any
		// IllegalStateException is swallowed, and show then does nothing.
		try {
			// 此方法展示的DialogFragment再次展示不会导致程序崩溃,解决Fragment已经被添加
			Fragment fragment = manager.findFragmentByTag(tag);
			FragmentTransaction ft = manager.beginTransaction();
			if (fragment != this) {
				ft.add(this, tag);
				ft.commitAllowingStateLoss();

			} else {
				ft.show(fragment);
				ft.commitAllowingStateLoss();
			}

		} catch (IllegalStateException e) {

		}
	}

}
