/*
 * Declares what each mediation adapter reports (an id, its own version and an optional network
 * version) and a suspending initialize that receives its settings.
 */
package com.zenvovel.ads.mediation

import android.content.Context
import com.zenvovel.ads.models.Extras

/**
 * An adapter to another ad network. Implementations are Kotlin objects named in the manifest
 * meta-data with the value "com.zenvovel.ads.mediation".
 */
interface MediationAdapter {
    val id: String
    val version: String
    val networkVersion: String?

    suspend fun initialize(context: Context, extras: Extras)
}
