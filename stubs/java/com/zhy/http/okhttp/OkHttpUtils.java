/*
 * Stand-in for okhttputils' OkHttpUtils (com.zhy:okhttputils is not served here): sends a form
 * POST or a GET with a query through okhttp3, tagged so that it can be cancelled, and delivers
 * the parsed reply or the error to the callback on the main thread. A non-2xx reply is an error.
 *
 * Setting: when the system property "togame.server" holds a base URL (for example
 * http://127.0.0.1:8080), every request goes there instead, with its path and query kept.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpUtils INSTANCE = new OkHttpUtils();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /**
     * The URL with its scheme, host and port replaced by the "togame.server" base, when set.
     */
    static HttpUrl target(String url) {
        HttpUrl original = HttpUrl.get(url);
        // Unlike okhttputils, which sends every request to the URL it was given, this stub moves
        // each request to the base that this property names.
        String server = System.getProperty("togame.server");
        if (server == null || server.isEmpty()) {
            return original;
        }
        HttpUrl base = HttpUrl.get(server);
        return original.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private Map<String, String> params;
        private Map<String, String> headers;
        private Object tag;

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Here execute builds and sends in one step; okhttputils needs build() between them, as in
         * post().url(u).build().execute(cb).
         */
        public void execute(final Callback callback) {
            HttpUrl.Builder urlBuilder = target(url).newBuilder();
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() == null || e.getValue() == null) continue;
                    if (post) {
                        form.add(e.getKey(), e.getValue());
                    } else {
                        urlBuilder.addQueryParameter(e.getKey(), e.getValue());
                    }
                }
            }
            Request.Builder request = new Request.Builder().url(urlBuilder.build()).tag(tag);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) request.header(e.getKey(), e.getValue());
                }
            }
            if (post) {
                request.post(form.build());
            }
            // The callback gets no onBefore or onAfter call around the request, which okhttputils'
            // Callback receives.
            INSTANCE.client.newCall(request.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverError(call, e, callback);
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response's code is : " + response.code());
                        }
                        final Object result = callback.parseNetworkResponse(response, 0);
                        INSTANCE.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The id is always 0 here, while okhttputils passes the id set
                                // with id() on the builder.
                                callback.onResponse(result, 0);
                            }
                        });
                    } catch (Exception e) {
                        deliverError(call, e, callback);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static void deliverError(final Call call, final Exception e, final Callback callback) {
            INSTANCE.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e, 0);
                }
            });
        }
    }
}
