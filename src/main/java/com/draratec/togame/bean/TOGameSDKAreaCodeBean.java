/*
 * A phone area: its name and its dial prefix.
 */
package com.draratec.togame.bean;

public class TOGameSDKAreaCodeBean {
	private String area;
	private String val;

	public String getArea() {
		return area;
	}

	public String getVal() {
		return val;
	}
}
