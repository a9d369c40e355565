/*
 * Receives the result of an SDK login: the user's fields on success, or an exception on failure.
 */
package com.draratec.togame.callback;

/**
 * 登录回调
 */

public interface TOGameSDKLoginCallback {
	void onTOGameSDKLogin(String uid,String username, String session, String signData,int reg_type,int group_id);

	void onTOGameSDKLoginError(Exception e);
}
