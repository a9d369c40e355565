/*
 * Told when the user logs out, with the user that was logged in.
 */
package com.draratec.togame.callback;

public interface TOGameSDKLogoutCallback {
	void onTOGameSDKLogout(String uid, String userName, String session);
}
