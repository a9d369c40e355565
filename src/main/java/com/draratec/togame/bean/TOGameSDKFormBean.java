/*
 * The pay form of an order: the page on which a web channel is paid.
 */
package com.draratec.togame.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TOGameSDKFormBean implements Parcelable {
	private String url;

	protected TOGameSDKFormBean(Parcel in) {
		url = in.readString();
	}

	public static final Creator<TOGameSDKFormBean> CREATOR = new Creator<TOGameSDKFormBean>() {
		@Override
		public TOGameSDKFormBean createFromParcel(Parcel in) {
			return new TOGameSDKFormBean(in);
		}

		@Override
		public TOGameSDKFormBean[] newArray(int size) {
			return new TOGameSDKFormBean[size];
		}
	};

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
	}
}
