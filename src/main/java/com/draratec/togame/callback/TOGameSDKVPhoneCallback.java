/*
 * Receives the result of verifying a phone: the server's reply, or an exception on failure.
 */
package com.draratec.togame.callback;

import com.draratec.togame.base.TOGameSDKCommonBean;

public interface TOGameSDKVPhoneCallback {
	void onTOGameSDKVPhone(TOGameSDKCommonBean bean);

	void onTOGameSDKVPhoneError(Exception e);
}
