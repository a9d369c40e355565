/*
 * Stand-in for the advertising id of Google Play services (an ad service, not rebuilt): this
 * device's id is the Android id, with ad tracking not limited.
 */
package com.draratec.na.adid;

import android.content.Context;
import android.provider.Settings;

public class AdvertisingIdClient {

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            throw new IllegalStateException("no advertising id on this device");
        }
        return new AdInfo(id, false);
    }

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
