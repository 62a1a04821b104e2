/*
 * Returns the consent data that ConsentManager.get finds for the context, and throws
 * IllegalArgumentException when it finds none.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.consent.ConsentManager
import com.zenvovel.ads.consent.models.ConsentData

internal object ConsentDataUtils {

    fun requireConsentData(
        consentManager: ConsentManager,
        context: Context
    ): ConsentData = requireNotNull(ConsentManager.get(context))

}
