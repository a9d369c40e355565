/*
 * Receives the result of a big-amount feedback: the server's reply, or an exception on failure.
 */
package com.draratec.togame.callback;

import com.draratec.togame.bean.TOGameSDKBigAmountBean;

public interface TOGameSDKBigAmountCallback {
	void onTOGameSDKBigAmount(TOGameSDKBigAmountBean bean);

	void onTOGameSDKBigAmountError(Exception e);
}
