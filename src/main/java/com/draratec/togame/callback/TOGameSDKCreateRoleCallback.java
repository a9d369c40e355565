/*
 * Receives the result of creating a role: the role the server stored, or an exception on failure.
 */
package com.draratec.togame.callback;

import com.draratec.togame.bean.TOGameSDKRoleBean;

public interface TOGameSDKCreateRoleCallback {
	void onTOGameSDKCreate(TOGameSDKRoleBean roleBean);

	void onTOGameSDKCreateError(Exception e);
}
