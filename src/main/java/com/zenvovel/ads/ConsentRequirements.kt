/*
 * Decides whether a decoded TCF consent string allows obtaining an ad, by requiring consent to
 * every purpose in a fixed list.
 */
package com.zenvovel.ads

internal object ConsentRequirements {

    /**
     * Checks if a required set of purposes was given consent to obtain an ad.
     */
    fun hasRequiredConsent(tcfString: TcfString) = tcfString.hasPurposeConsents(*requiredPurposes)

    /**
     * Purposes that must be given consent to obtain an ad.
     */
    private val requiredPurposes = arrayOf(
        ConsentPurpose.STORE_INFORMATION,
        ConsentPurpose.SELECT_BASIC_ADS,
        ConsentPurpose.CREATE_PERSONALISED_ADS,
        ConsentPurpose.SELECT_PERSONALISED_ADS,
        ConsentPurpose.MEASURE_AD_PERFORMANCE
    )
}
