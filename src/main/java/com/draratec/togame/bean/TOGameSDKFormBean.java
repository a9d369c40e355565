/*
 * The pay form of an order: the page on which a web channel is paid.
 */
package com.draratec.togame.bean;

public class TOGameSDKFormBean {
	private String url;

	public String getUrl() {
		return url;
	}
}
