/*
 * Receives the result of verifying an email: the server's reply, or an exception on failure.
 */
package com.draratec.togame.callback;

import com.draratec.togame.base.TOGameSDKCommonBean;

public interface TOGameSDKVEmailCallback {
	void onTOGameSDKVEmail(TOGameSDKCommonBean bean);

	void onTOGameSDKVEmailError(Exception e);
}
