/*
 * Parcelable game order: its id and the status message the server gives for it.
 */
package com.draratec.togame.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable order that holds its id and the status message the server gives for it, written to
 * and rebuilt from a Parcel through writeToParcel and CREATOR.
 */
public class TOGameSDKOrderBean implements Parcelable {
	private String order_id;
	private String status_msg;

	/**
	 * Reads the two strings in the order writeToParcel writes them, id then message; if one side's
	 * order changes, the fields swap.
	 */
	protected TOGameSDKOrderBean(Parcel in) {
		order_id = in.readString();
		status_msg = in.readString();
	}

	public static final Creator<TOGameSDKOrderBean> CREATOR = new Creator<TOGameSDKOrderBean>() {
		@Override
		public TOGameSDKOrderBean createFromParcel(Parcel in) {
			return new TOGameSDKOrderBean(in);
		}

		@Override
		public TOGameSDKOrderBean[] newArray(int size) {
			return new TOGameSDKOrderBean[size];
		}
	};

	public String getOrder_id() {
		return order_id;
	}

	public String getStatus_msg() {
		return status_msg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(order_id);
		dest.writeString(status_msg);
	}
}
