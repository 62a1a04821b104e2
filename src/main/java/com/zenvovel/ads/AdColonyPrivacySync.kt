/*
 * Pushes GDPR consent and the child-directed flag into the AdColony mediation adapter's app
 * options, first in initialize and again whenever ConsentManager or AdSettings notify a change.
 * Each update runs inside runCatching, so any failure is swallowed and reduced to a Boolean that
 * initialize does not use.
 */
package com.zenvovel.ads

import android.content.Context
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.zenvovel.ads.consent.ConsentManager

internal object AdColonyPrivacySync : SdkModule {

    private val appOptions by lazy {
        AdColonyMediationAdapter.getAppOptions()
    }

    // Private API

    private fun updateGdprConsent(context: Context) = runCatching {
        val consentData = ConsentManager.get(context)
        // An empty or null IAB string falls back to "1" when personalized ads are allowed and to
        // "0" when they are not.
        val consentString = consentData?.iabString.takeIf { !it.isNullOrEmpty() }
            ?: if (ConsentManager.canRequestPersonalizedAds(context, consentData)) "1" else "0"
        // GDPR is marked as required on every update, whatever the consent value.
        appOptions.setPrivacyFrameworkRequired("GDPR", true)
        appOptions.setPrivacyConsentString("GDPR", consentString)
    }.isSuccess

    private fun setChildDirected(context: Context, value: Boolean) = runCatching {
        appOptions.setIsChildDirectedApp(value)
    }.isSuccess

    // Module initialization

    override fun initialize(context: Context) {
        updateGdprConsent(context)
        setChildDirected(context, AdSettings.isChildDirected(context))

        ConsentManager.addListener { updateGdprConsent(context) }
        AdSettings.addListener(AdSettingsListener(context))
    }

    // Helper classes

    private class AdSettingsListener(private val context: Context) : AdSettings.Listener {
        override fun onChildDirectedChanged(value: Boolean) {
            setChildDirected(context, value)
        }
    }

}
