/*
 * Builds user data, gathering age, emails and gender only when consent allows collection. Emails
 * are hashed before they are included, and the id is always filled from AdSettings.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.consent.ConsentManager

internal object UserDataFactory {

    fun createUserData(context: Context): UserData {
        val hasConsent = ConsentManager.canCollectData(context)

        val userCollector = if (hasConsent) UserDataCollector(context) else null

        return UserData(
            age = userCollector?.age,
            emails = HashCalculator.hashAll(userCollector?.emails),
            gender = userCollector?.gender,
            id = AdSettings.getUserId(context),
        )
    }

}
