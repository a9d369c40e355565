/*
 * Holds the device's advertising ID info for the SDK. It loads the info once from local storage
 * or, if none is stored, fetches it on a single background thread and saves the result. init must
 * run first, because it stores the application context that later lookups use to retry.
 * getAdvertisingId returns an empty string until a fetch has finished, and it starts a new fetch
 * when none is in progress.
 */
package com.draratec.na.adid;

import android.content.Context;

import com.draratec.na.utils.TopGameSp;
import com.draratec.togame.utils.TOGameSDKLogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于管理获取google ad_id
 *
 */
public class AdvertisingIdManager {

    private static AdvertisingIdManager sInstance;

    private AdvertisingIdManager() {
    }

    public static AdvertisingIdManager getInstance() {
        if (null == sInstance) {
            synchronized (AdvertisingIdManager.class) {
                if (null == sInstance) {
                    sInstance = new AdvertisingIdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 广告id信息，先从本地缓存读取，没有则异步获取
     */
    private AdvertisingIdClient.AdInfo adInfo;

    /**
     * 是否正在获取ad id
     */
    private boolean isGetAdvertisingId = false;

    private ExecutorService fixedThreadPool;

    private Context context;


    public static void init(Context context) {
        if (context != null) {
            // Once info is loaded, init does nothing, so repeat calls are cheap.
            if (getInstance().adInfo == null) {
                // The application context is kept rather than the context passed in, so the stored
                // reference does not hold a short-lived context.
                getInstance().context = context.getApplicationContext();
                AdvertisingIdClient.AdInfo adInfo = TopGameSp.getAdInfo(context);
                if (adInfo == null) {
                    getInstance().startInitAdvertisingId(context);
                } else {
                    getInstance().adInfo = adInfo;
                }
            }
        }
    }


    /**
     * 开始获取ad id
     */
    private void startInitAdvertisingId(Context context) {
        // The flag stops a second fetch from being queued while one is pending. It is cleared once
        // the fetch ends, whatever its result, so a later call can try again.
        if (!isGetAdvertisingId) {
            isGetAdvertisingId = true;
            startGetAdInfo(context);
        }
    }


    private void startGetAdInfo(final Context context) {
        // The executor is created on the first fetch and then reused, so fetches run one at a
        // time, in order.
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newSingleThreadExecutor();
        }
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient
                            .getAdvertisingIdInfo(context);
                    // The info is published to the singleton before it is saved, so readers see it
                    // without waiting for the write.
                    if (adInfo != null) {
                        sInstance.adInfo = adInfo;
                        TopGameSp.saveAdInfo(context, adInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TOGameSDKLogUtils.d("startGetAdInfo failed");
                } finally {
                    isGetAdvertisingId = false;
                }
            }
        });
    }

    public AdvertisingIdClient.AdInfo getAdInfo() {
        return adInfo;
    }

    public String getAdvertisingId() {
        // Callers get an empty string until a fetch succeeds. The retry uses the context stored by
        // init.
        if (adInfo != null) {
            return adInfo.getId();
        } else {
            // adInfo尚未获取到，重新开始获取并先返回空字符串
            startInitAdvertisingId(context);
            return "";
        }
    }

}
