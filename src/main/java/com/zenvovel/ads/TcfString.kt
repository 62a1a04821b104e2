/*
 * Wraps an IAB TCF consent string and answers consent questions with the iabtcf decoder. The
 * string is decoded only on first use.
 */
package com.zenvovel.ads

import com.zenvovel.ads.consent.models.ConsentData
import com.iabtcf.decoder.TCString

internal class TcfString(val consentString: String) {

    /**
     * Throws IllegalArgumentException when the data has no IAB string.
     */
    constructor(data: ConsentData) : this(requireNotNull(data.iabString))

    /**
     * Decoded once, on the first read of created or any consent check. A malformed string makes
     * that first read throw, not construction.
     */
    private val decoder by lazy { TCString.decode(consentString) }

    /**
     * Read from the cached decoder on every access.
     */
    internal val created
        get() = decoder.created

    /**
     * Checks if consent was given to a specific [PermissionType].
     */
    internal fun hasConsent(permission: PermissionType)
        = decoder.specialFeatureOptIns.contains(permission.code)

    /**
     * Checks if consent was given to all of the given purposes.
     */
    internal fun hasPurposeConsents(vararg purposes: ConsentPurpose) =
        decoder.purposesConsent.containsAll(*purposes.map { it.id }.toIntArray())

}
