/*
 * Copies the SDK's consent and child-directed settings into AppLovin's privacy settings, once at
 * startup and again whenever either one changes.
 */
package com.zenvovel.ads

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.zenvovel.ads.consent.ConsentManager

internal object AppLovinPrivacySync : SdkModule {

    /**
     * Current consent and child-directed values are pushed first, then the listeners keep AppLovin
     * in sync with later changes.
     */
    override fun initialize(context: Context) {
        setHasUserConsent(context)
        setIsAgeRestrictedUser(context)

        ConsentManager.addListener { 
            setHasUserConsent(context, it.canRequestPersonalizedAds(context)) 
        }

        // A new anonymous listener is made on each call, and the set cannot merge it with an
        // earlier one, so a second initialize registers a second listener.
        AdSettings.addListener(object : AdSettings.Listener {
            override fun onChildDirectedChanged(value: Boolean) { 
                setIsAgeRestrictedUser(context, value)
            }
        })
    }

    /**
     * The default reads the stored child-directed flag, which is used at startup; the listener
     * passes the new value in.
     */
    private fun setIsAgeRestrictedUser(
        context: Context,
        isAgeRestrictedUser: Boolean = AdSettings.isChildDirected(context)
    ) = runCatching {
        // Any exception from AppLovin is swallowed; the result is true only when the call did not
        // throw.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, context)
    }.isSuccess

    /**
     * Works like setIsAgeRestrictedUser: it defaults to the current consent state, and if AppLovin
     * fails the result is only false.
     */
    private fun setHasUserConsent(
        context: Context,
        hasUserConsent: Boolean = ConsentManager.canRequestPersonalizedAds(context)
    ) = runCatching {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context)
    }.isSuccess
}
