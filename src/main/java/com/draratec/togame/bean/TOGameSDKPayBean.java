/*
 * A pay channel: its key, name, type and logo.
 */
package com.draratec.togame.bean;

public class TOGameSDKPayBean {
	private String pay_key;
	private String pay_name;
	private String pay_type;
	private String pay_img;

	public String getPay_key() {
		return pay_key;
	}

	public String getPay_name() {
		return pay_name;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getPay_img() {
		return pay_img;
	}
}
