/*
 * Stand-in for the banner library's WeakHandler (com.youth.banner is not served here): a Handler
 * on the given looper that passes its messages to the callback.
 */
package com.youth.banner;

import android.os.Handler;
import android.os.Looper;

public class WeakHandler {
    private final Handler handler;

    public WeakHandler(Looper looper, Handler.Callback callback) {
        handler = new Handler(looper, callback);
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }
}
