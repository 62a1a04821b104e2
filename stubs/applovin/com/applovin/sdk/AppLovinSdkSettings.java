// Stand-in for AppLovin SDK: AppLovinSdkSettings. Settings are accepted and not used.
package com.applovin.sdk;

import java.util.List;

public final class AppLovinSdkSettings {

    AppLovinSdkSettings() {
    }

    public void setTestDeviceAdvertisingIds(List<String> advertisingIds) {
    }
}
