/*
 * Receives the outcome of a payment: success, network error, payment error or cancel.
 */
package com.draratec.togame.callback;

/**
 * 支付回调
 */

public interface TOGameSDKPayCallback {
	/**
	 * 支付成功
	 *
	 * @param orderID 支付返回的订单号
	 */
	void onPaySuccess(String orderID);

	void onNetError(Exception e);

	void onPayError(Exception e);

	void onPayCancel();
}
