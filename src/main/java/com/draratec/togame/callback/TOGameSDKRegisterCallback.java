/*
 * Receives the result of registering an account: the new user's fields, or an exception on
 * failure.
 */
package com.draratec.togame.callback;

public interface TOGameSDKRegisterCallback {
	void onTOGameSDKRegister(String uid, String username, String session, int groupId, int userState);

	void onTOGameSDKRegisterError(Exception e);
}
