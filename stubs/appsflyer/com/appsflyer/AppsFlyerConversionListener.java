// Stand-in for AppsFlyer SDK: AppsFlyerConversionListener (the app passes none).
package com.appsflyer;

/**
 * Has no methods, unlike the SDK's listener, which reports conversion data and attribution.
 */
public interface AppsFlyerConversionListener {
}
