// Stand-in for Huawei HMS ads identifier (OAID): AdvertisingIdClient. With no HMS Core here it reports ad tracking limited and the all-zero id.
package com.huawei.hms.ads.identifier;

import android.content.Context;

public final class AdvertisingIdClient {

    /** Test hook: when set, this id is reported with ad tracking not limited. */
    public static String standInId = null;

    private AdvertisingIdClient() {
    }

    /**
     * The context is unused; the real client gets the id from the device's HMS Core service.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        if (standInId != null) return new Info(standInId, false);
        return new Info("00000000-0000-0000-0000-000000000000", true);
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
