/*
 * OkHttp callback that passes the raw response body to onBody, then parses it with Gson into the
 * type given at construction, which can be a generic type.
 */
package com.draratec.togame.callback;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 基于okhttp的回调
 */
public abstract class TOGameSDKCommonCallback<T> extends Callback<T> {
	private Type typeOfT;

	public TOGameSDKCommonCallback(Type typeOfT) {
		this.typeOfT = typeOfT;
	}

	@Override
	public T parseNetworkResponse(Response response, int id) throws Exception {
		// string() consumes the body, so it is read once and the same text is used for both onBody
		// and parsing.
		String body = response.body().string();
		onBody(body);
		return new Gson().fromJson(body, typeOfT);
	}

	public abstract void onBody(String body);
}
