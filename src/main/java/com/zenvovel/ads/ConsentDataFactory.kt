/*
 * Turns a parsed TCF string into IAB-sourced ConsentData, taking the creation time and raw string
 * from it and deciding hasConsent through ConsentRequirements; the String overload parses first.
 */
package com.zenvovel.ads

import com.zenvovel.ads.consent.models.ConsentData
import com.zenvovel.ads.consent.models.ConsentSource
import java.util.Date

internal object ConsentDataFactory {

    fun createConsentData(tcfString: TcfString) = ConsentData(
        createdAt = Date.from(tcfString.created),
        iabString = tcfString.consentString,
        hasConsent = ConsentRequirements.hasRequiredConsent(tcfString),
        source = ConsentSource.IAB,
    )

    fun createConsentDataFromString(string: String) =
        createConsentData(TcfString(string))

}
