/*
 * Caches an AppConfig in shared preferences together with the time it was saved, and treats it as
 * stale two hours after that time. saveConfig writes both keys in a single editor apply. getConfig
 * reads the entry back through JsonUtils, skips stale entries unless forced, and logs failures
 * instead of throwing.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import java.util.Date
import java.util.concurrent.TimeUnit

internal class ConfigCache(private val context: Context) {

    // Companion
    private companion object {
        const val CONFIG_KEY = "config"
        const val CONFIG_TIME_KEY = "configTime"
        val EXPIRY_MS by lazy { TimeUnit.HOURS.toMillis(2) }
    }

    // Properties
    private val preferences by lazy { SharedPreferencesHelper.getPreferences(context) }

    // Private helpers
    private fun readConfig() = runCatching {
        preferences.runCatching {
            getString(CONFIG_KEY, null)?.let {
                JsonUtils.fromJson<AppConfig>(it, ConfigTypeToken().type)
            }
        }.getOrNull()
    }

    // Public
    fun isConfigExpired(): Boolean =
        Date().time - getConfigTime() >= EXPIRY_MS

    /**
     * With no saved time this returns 0, so the age becomes the whole epoch time and the config
     * counts as expired.
     */
    fun getConfigTime(): Long =
        preferences.getLong(CONFIG_TIME_KEY, 0)

    /**
     * Forcing skips only the expiry check, so a missing or unparsable entry still yields null.
     */
    fun getConfig(force: Boolean) = when {
        !force && isConfigExpired() -> null
        else -> readConfig()
            .onFailure { ZenvovelLog.e("Failed to load config from cache", it) }
            .getOrNull()
    }

    /**
     * Returns true when building and queuing the edit did not throw. Because apply() writes to
     * disk asynchronously, a later disk failure is not reported here.
     */
    fun saveConfig(config: AppConfig) =
        updatePreferences { it.putObject(CONFIG_KEY, config); it.putLong(CONFIG_TIME_KEY, Date().time) }.apply {
            onFailure { ZenvovelLog.e("Failed to save config to cache", it) }
        }.isSuccess

    // Private helpers
    private fun updatePreferences(function: (SharedPreferences.Editor) -> Unit) =
        runCatching {
            preferences.edit().apply(function).apply()
        }

    // Classes
    private class ConfigTypeToken : TypeToken<AppConfig?>()
}
