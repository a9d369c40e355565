/*
 * A notice banner: the image to show and the page a tap opens.
 */
package com.draratec.togame.bean;

public class TOGameSDKBannerBean {
	private String img_url;
	private String link_url;

	public String getImg_url() {
		return img_url;
	}

	public String getLink_url() {
		return link_url;
	}
}
