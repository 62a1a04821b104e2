/*
 * Reads the user's IAB TCF consent string from the default shared preferences and answers consent
 * questions from it. Each check reads and decodes the string again, so answers follow the latest
 * stored value. After initialize, a preference listener notifies the registered listeners and
 * sends the consent to the server on each change of the string, and once at start. The absence of
 * a string means every check allows.
 */
package com.zenvovel.ads.consent

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.zenvovel.ads.AdvertisingIdCollector
import com.zenvovel.ads.BaseRequestFactory
import com.zenvovel.ads.ConsentDataFactory
import com.zenvovel.ads.ConsentRequest
import com.zenvovel.ads.CoroutineScopes
import com.zenvovel.ads.PermissionType
import com.zenvovel.ads.SdkModule
import com.zenvovel.ads.TcfString
import com.zenvovel.ads.ZenvovelSdk
import com.zenvovel.ads.consent.models.ConsentData
import com.zenvovel.ads.consentApi
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The user's consent as the consent platform stores it (the IAB TCF string in the default
 * preferences). Without a string nothing restricts the SDK.
 */
internal object ConsentManager : SdkModule {

    /**
     * The key the TCF standard uses for the consent string in the default preferences.
     */
    private const val TC_STRING_KEY = "IABTCF_TCString"

    /**
     * Copy-on-write, so a listener added during a change notification does not break the
     * iteration.
     */
    private val listeners = CopyOnWriteArrayList<(ConsentManager) -> Unit>()

    /** Kept here because SharedPreferences holds its listeners weakly. */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * The default preferences are the ones the consent platform writes the string to.
     */
    @Suppress("DEPRECATION")
    private fun preferences(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /** Null without a TCF string or when it cannot be decoded. */
    fun get(context: Context): ConsentData? = preferences(context).getString(TC_STRING_KEY, null)?.let {
        // A string that fails to decode is treated the same as having none.
        runCatching { ConsentDataFactory.createConsentDataFromString(it) }.getOrNull()
    }

    /**
     * The default argument reads the preferences again on each call that omits data. A null data
     * value allows.
     */
    fun canRequestPersonalizedAds(context: Context, data: ConsentData? = get(context)) =
        data?.hasConsent ?: true

    /**
     * Allowed with no stored string, otherwise decided by the TCF permission.
     */
    fun canCollectData(context: Context) =
        hasConsent(context, PermissionType.SCAN_DEVICE_CHARACTERISTICS)

    /**
     * Allowed with no stored string, otherwise decided by the TCF permission.
     */
    fun canCollectLocation(context: Context) =
        hasConsent(context, PermissionType.PRECISE_GEOLOCATION)

    /**
     * The cases differ: no string or an undecodable one gives true, but a string whose TcfString
     * check throws gives false.
     */
    private fun hasConsent(context: Context, permission: PermissionType) = get(context)?.let {
        runCatching { TcfString(it).hasConsent(permission) }.getOrDefault(false)
    } ?: true

    /** The listener is told each time the stored consent changes. */
    fun addListener(listener: (ConsentManager) -> Unit) {
        // Listeners are never removed, and adding the same one twice notifies it twice.
        listeners += listener
    }

    /**
     * Sends the stored consent to the server now and again on each change, and tells the
     * listeners of each change.
     */
    override fun initialize(context: Context) {
        val appContext = context.applicationContext
        // Changes to other keys, and a null key, are ignored.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key != TC_STRING_KEY) return@OnSharedPreferenceChangeListener
            // Listeners are told before the new consent is sent.
            listeners.forEach { it(this) }
            send(appContext)
        }
        preferenceListener = listener
        preferences(appContext).registerOnSharedPreferenceChangeListener(listener)
        // Sends whatever consent is already stored, since the listener only fires on later
        // changes.
        send(appContext)
    }

    private fun send(context: Context) {
        // With no decodable consent, nothing is sent.
        val consent = get(context) ?: return
        // The handler catches failures of the post so they do not crash the app.
        CoroutineScopes.mainScope.launch(CoroutineScopes.exceptionHandler) {
            withContext(Dispatchers.IO) {
                // Falls back to the package name as the asset key when no app ID was given.
                consentApi.postConsent(
                    ConsentRequest(
                        assetKey = ZenvovelSdk.appId ?: context.packageName,
                        auid = BaseRequestFactory.auid(context),
                        consent = consent,
                        udid = AdvertisingIdCollector.collect(context)?.id
                    )
                )
            }
        }
    }

}
