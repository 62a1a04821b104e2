/*
 * Reads the app's manifest metadata once and exposes the ads application id, mediation keys and
 * utm value from it. getInstance keeps a single shared instance, and every derived value is
 * computed lazily from the one bundle.
 */
package com.zenvovel.ads

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.zenvovel.ads.extensions.getCompatApplicationInfo

internal class AppMetadata private constructor(application: Application) {

    companion object {

        private var instance: AppMetadata? = null

        /**
         * After the first call, the passed context is ignored and the stored instance is returned.
         */
        fun getInstance(context: Context) = instance ?: AppMetadata(context).also {
            instance = it
        }

    }

    /**
     * Instantiates a new [AppMetadata] from the given [context].
     */
    constructor(context: Context) : this(context.applicationContext as Application) {}

    /**
     * Any failure in the package lookup becomes null, which makes appId, mediationKeys and utm
     * null as well.
     */
    val bundle: Bundle? by lazy {
        runCatching {
            application.packageManager.getCompatApplicationInfo(
                application.packageName,
                PackageManager.GET_META_DATA
            ).metaData
        }.getOrNull()
    }

    val appId: String? by lazy {
        bundle?.getString("com.google.android.gms.ads.APPLICATION_ID")
    }

    /**
     * Keys whose string value equals "com.zenvovel.ads.mediation"; null without metadata, empty
     * when none match.
     */
    val mediationKeys by lazy {
        bundle?.keySet()?.filter { key ->
            bundle?.getString(key, null) == "com.zenvovel.ads.mediation"
        }
    }

    val utm: String? by lazy {
        bundle?.getString("com.zenvovel.ads.utm")
    }

}
