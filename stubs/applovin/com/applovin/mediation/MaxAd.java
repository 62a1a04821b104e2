// Stand-in for AppLovin MAX SDK: MaxAd, the ad handed to MAX callbacks.
package com.applovin.mediation;

/**
 * Has no methods, unlike the SDK's MaxAd, which gives its ad unit id.
 */
public interface MaxAd {
}
