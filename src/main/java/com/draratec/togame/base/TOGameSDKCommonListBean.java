/*
 * The server's reply envelope when its data is a list: a result code (1 is success), a message
 * and the list.
 */
package com.draratec.togame.base;

import java.util.ArrayList;

public class TOGameSDKCommonListBean<T> {
	private int code;
	private String msg;
	private ArrayList<T> data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<T> getData() {
		return data;
	}
}
