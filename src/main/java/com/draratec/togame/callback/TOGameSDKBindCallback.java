/*
 * Receives the result of binding an account: the server's reply, or an exception on failure.
 */
package com.draratec.togame.callback;

import com.draratec.togame.base.TOGameSDKCommonBean;

public interface TOGameSDKBindCallback {
	void onTOGameSDKBind(TOGameSDKCommonBean bean);

	void onTOGameSDKBindError(Exception e);
}
