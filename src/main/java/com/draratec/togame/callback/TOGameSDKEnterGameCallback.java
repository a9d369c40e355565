/*
 * Receives the result of entering the game: the role the server stored, or an exception on
 * failure.
 */
package com.draratec.togame.callback;

import com.draratec.togame.bean.TOGameSDKRoleBean;

public interface TOGameSDKEnterGameCallback {
	void onTOGameSDKEnter(TOGameSDKRoleBean roleBean);

	void onTOGameSDKEnterError(Exception e);
}
