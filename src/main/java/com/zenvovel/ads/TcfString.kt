package com.zenvovel.ads

import com.zenvovel.ads.consent.models.ConsentData
import com.zenvovel.iabtcf.decoder.d

internal class TcfString(val consentString: String) {

    constructor(data: ConsentData) : this(requireNotNull(data.iabString))

    private val decoder by lazy { d.a(consentString) }

    internal val created
        get() = decoder.c()

    /**
     * Checks if consent was given to a specific [PermissionType].
     */
    internal fun hasConsent(permission: PermissionType)
        = decoder.b().a(permission.code)

    /**
     * Checks if consent was given to all of the given purposes.
     */
    internal fun hasPurposeConsents(vararg purposes: ConsentPurpose) =
        decoder.a().c(*purposes.map { it.id }.toIntArray())

}
