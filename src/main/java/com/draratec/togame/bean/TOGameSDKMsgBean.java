/*
 * The news status: above 0 when there is unread news.
 */
package com.draratec.togame.bean;

public class TOGameSDKMsgBean {
	private int status;

	public int getStatus() {
		return status;
	}
}
