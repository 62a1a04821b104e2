package com.zenvovel.ads

import com.zenvovel.ads.consent.models.ConsentData
import com.zenvovel.ads.consent.models.ConsentSource

internal object ConsentDataFactory {

    /**
     * The source is always IAB. Consent comes from hasRequiredConsent on the parsed string.
     */
    fun createConsentData(tcfString: TcfString) = ConsentData(
        createdAt = tcfString.created,
        consentString = tcfString.consentString,
        hasConsent = hasRequiredConsent(tcfString),
        source = ConsentSource.IAB,
    )

    fun createConsentDataFromString(string: String) =
        createConsentData(TcfString(string))

}
