/*
 * Receives the result of logging in again: the user's fields on success, or an exception on
 * failure.
 */
package com.draratec.togame.callback;

/**
 * 重新登录回调
 */

public interface TOGameSDKReLoginCallback {
	void onTOGameSDKReLogin(String uid,String username, String session, String signData,int reg_type,int group_id);

	void onTOGameSDKReLoginError(Exception e);
}
