package com.google.android.gms.ads.identifier;

import android.content.Context;

/** Test double of Play services' advertising id client, which the SDK looks up by reflection. */
public class AdvertisingIdClient {
    public static boolean limitAdTracking = true;

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static void setShouldSkipGmsCoreVersionCheck(boolean skip) {
    }

    public static class Info {
        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }

        public String getId() {
            return "gaid-1";
        }
    }
}
