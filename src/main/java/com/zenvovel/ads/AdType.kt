/*
 * Lists the ad formats an ad request can name.
 */
package com.zenvovel.ads

/** The format of an ad unit, sent by name in the ad request. */
internal enum class AdType {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    APP_OPEN
}
