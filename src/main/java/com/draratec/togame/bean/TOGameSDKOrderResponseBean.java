/*
 * Parcelable result of creating a game order, holding an order bean and a form bean.
 */
package com.draratec.togame.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建游戏订单结果
 */

public class TOGameSDKOrderResponseBean implements Parcelable {
	private TOGameSDKOrderBean order;
	private TOGameSDKFormBean form;

	protected TOGameSDKOrderResponseBean(Parcel in) {
		order = in.readParcelable(TOGameSDKOrderBean.class.getClassLoader());
		form = in.readParcelable(TOGameSDKFormBean.class.getClassLoader());
	}

	public static final Creator<TOGameSDKOrderResponseBean> CREATOR = new Creator<TOGameSDKOrderResponseBean>() {
		@Override
		public TOGameSDKOrderResponseBean createFromParcel(Parcel in) {
			return new TOGameSDKOrderResponseBean(in);
		}

		@Override
		public TOGameSDKOrderResponseBean[] newArray(int size) {
			return new TOGameSDKOrderResponseBean[size];
		}
	};

	public TOGameSDKOrderBean getOrder() {
		return order;
	}

	public void setOrder(TOGameSDKOrderBean order) {
		this.order = order;
	}

	public TOGameSDKFormBean getForm() {
		return form;
	}

	public void setForm(TOGameSDKFormBean form) {
		this.form = form;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(order, flags);
		dest.writeParcelable(form, flags);
	}
}
