/*
 * The customer-help reply: the pay channels offered to this game.
 */
package com.draratec.togame.bean;

import java.util.ArrayList;

public class TOGameSDKCommonProblem {
	private ArrayList<TOGameSDKPayBean> pay_list;

	public ArrayList<TOGameSDKPayBean> getPay_list() {
		return pay_list;
	}
}
