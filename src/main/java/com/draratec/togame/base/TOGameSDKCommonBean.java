/*
 * The server's reply envelope: a result code (1 is success), a message and the data of type T.
 */
package com.draratec.togame.base;

public class TOGameSDKCommonBean<T> {
	private int code;
	private String msg;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
