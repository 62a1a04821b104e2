/*
 * Public entry point that records the app key, then runs the synchronous setup steps and starts a
 * background config load. The config, when one is found, drives adapter initialisation and the
 * config tasks.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.consent.ConsentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The SDK's entry point: initialise it once with the app's key before loading ads. */
object ZenvovelSdk {

    /** The key given to [initialize]. */
    internal var appId: String? = null
        private set

    private var initialized = false

    @JvmStatic
    fun isInitialized() = initialized

    /**
     * Sets up consent and the partners' privacy settings, loads the mediation adapters named in
     * the manifest, then in the background gets the remote config (kept for two hours),
     * initialises the adapters it names and reports the install as active.
     */
    @JvmStatic
    fun initialize(context: Context, appId: String?) {
        // Only the application context is handed on, so no activity is held by the long-lived
        // modules.
        val appContext = context.applicationContext
        this.appId = appId
        // The flag is set before any step runs, so it reads true even if a later step throws. A
        // second call reruns every step.
        initialized = true

        // These modules run in this order before the adapters load.
        listOf(ConsentManager, AdColonyPrivacySync, AppLovinPrivacySync).forEach { it.initialize(appContext) }
        MediationManager.loadAdapters(appContext)

        // Launched from the main scope but run on IO, and the handler catches failures so a
        // network or parse error does not crash the app.
        CoroutineScopes.mainScope.launch(Dispatchers.IO + CoroutineScopes.exceptionHandler) {
            // Without any config, no adapter is initialised and no config task starts.
            val config = loadConfig(appContext) ?: return@launch
            config.networks?.let { MediationManager.initializeAll(appContext, it) }
            ConfigTasks.start(appContext, config)
        }
    }

    /** The cached config while fresh, else the server's; the stale one when the server fails. */
    private suspend fun loadConfig(context: Context): AppConfig? {
        // For example, a fresh cache returns at once. An expired cache with a failing server falls
        // back to the expired entry. No cache and no server data gives null.
        val cache = ConfigCache(context)
        return cache.getConfig(force = false)
            ?: runCatching {
                // The server's data is saved only when present, so a null data field falls through
                // to the stale cache.
                ServicesHolder.services.fetchConfig(ConfigRequestFactory.create(context)).data
                    ?.also { cache.saveConfig(it) }
            }.getOrNull()
            ?: cache.getConfig(force = true)
    }

}
