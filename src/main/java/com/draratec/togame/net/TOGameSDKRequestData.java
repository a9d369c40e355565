/*
 * Sends the SDK's server requests through okhttputils: a form POST or a GET with a query. Each
 * request carries the caller's headers plus the SDK's standard headers (game, channel, device,
 * language and the stored session), and is tagged with its URL so that it can be cancelled by
 * it. Replies reach the callback on the main thread.
 */
package com.draratec.togame.net;

import android.content.Context;

import com.draratec.togame.ui.TOGameSDKWeb;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class TOGameSDKRequestData {

    public static void requestPost(Context context, String url, Map<String, String> params, Callback callback) {
        requestPost(context, url, params, null, callback);
    }

    public static void requestPost(Context context, String url, Map<String, String> params, Map<String, String> headers, Callback callback) {
        OkHttpUtils.post().url(url).params(params).headers(headers(context, headers)).tag(url).execute(callback);
    }

    public static void requestGet(Context context, String url, Map<String, String> params, Map<String, String> headers, Callback callback) {
        OkHttpUtils.get().url(url).params(params).headers(headers(context, headers)).tag(url).execute(callback);
    }

    public static void cancelRequestByTag(String tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    private static Map<String, String> headers(Context context, Map<String, String> headers) {
        return TOGameSDKWeb.getHeaders(context, headers == null ? null : new HashMap<>(headers));
    }
}
