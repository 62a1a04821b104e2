/*
 * Finds mediation adapters by class name through reflection, caches them in adapters, and
 * initializes each one with a ten-second limit. initializedNetworks holds the names that
 * initialized successfully, so a repeat call for one of them returns true at once. loadAdapters
 * fills the cache from the app metadata keys, and initializeAll runs initializeAdapter for the
 * configs in parallel on the main dispatcher.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.logging.Logger
import com.zenvovel.ads.mediation.MediationAdapter
import com.zenvovel.ads.mediation.models.NetworkConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withTimeout

object MediationManager {

    internal val adapters = linkedMapOf<String, MediationAdapter>()
    private val initializedNetworks = mutableSetOf<String>()

    suspend fun initializeAdapter(
        context: Context,
        config: NetworkConfig
    ): Boolean {
        // Only successes are recorded here, so a network that failed or timed out is tried again
        // on the next call.
        if (config.name in initializedNetworks) return true

        val adapter = loadAdapter(config.name) ?: return false
        // A name such as a.b.FooAdapter gives the log tag FooAdapter.
        val log = Logger(config.name.substringAfterLast('.'))
        log.i("Initializing adapter (version = ${adapter.version}, networkVersion = ${adapter.networkVersion})")

        return try {
            // After 10000 ms this throws a timeout cancellation exception, which the catch below
            // turns into false.
            withTimeout(10_000) {
                adapter.initialize(context, config.extras ?: newExtras())
            }

            log.i("Adapter initialized")
            initializedNetworks += config.name
            true
        } catch (t: Throwable) {
            log.e("Adapter failed to initialize", t)
            false
        }
    }

    suspend fun initializeAll(
        context: Context,
        configs: List<NetworkConfig>
    ) = configs.executeParallel(Dispatchers.Main) { initializeAdapter(context, it) }
    
    fun loadAdapters(context: Context) {
        AppMetadata.getInstance(context).mediationKeys?.forEach {
            loadAdapter(it)
        }
    }

    private fun loadAdapter(name: String): MediationAdapter? {
        adapters[name]?.let { return it }
        // A Kotlin object exposes its singleton as a static INSTANCE field. A missing class, a
        // missing field or a value that is not an adapter all give null.
        val adapter = runCatching {
            Class.forName(name)
                .getField("INSTANCE")
                .get(null) as? MediationAdapter
        }.getOrDefault(null)

        adapter ?: run {
            ZenvovelLog.e("Adapter not found: $name")
            return null
        }
        
        adapters[name] = adapter
        return adapter
    }

}
