/*
 * Parcelable holder for a cdkey code and its gift name, so the pair can be passed between Android
 * components.
 */
package com.draratec.togame.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TOGameSDKCdkeyBean implements Parcelable {
	private String cdkey;
	private String gift_name;


	/**
	 * Reads the fields in the same order that writeToParcel writes them. Changing one order
	 * without the other would swap the two strings.
	 */
	protected TOGameSDKCdkeyBean(Parcel in) {
		cdkey = in.readString();
		gift_name = in.readString();
	}


	public String getCdkey() {
		return cdkey;
	}

	public void setCdkey(String cdkey) {
		this.cdkey = cdkey;
	}

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public static final Creator<TOGameSDKCdkeyBean> CREATOR = new Creator<TOGameSDKCdkeyBean>() {
		@Override
		public TOGameSDKCdkeyBean createFromParcel(Parcel in) {
			return new TOGameSDKCdkeyBean(in);
		}

		@Override
		public TOGameSDKCdkeyBean[] newArray(int size) {
			return new TOGameSDKCdkeyBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cdkey);
		dest.writeString(gift_name);
	}
}
