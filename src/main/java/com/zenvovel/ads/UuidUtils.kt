package com.zenvovel.ads

import java.util.UUID

internal object UuidUtils {

    private val ZERO_UUID = "^[0]+$".toRegex()

    /**
     * Checks whether the UUID consists only of zeros, ignoring dashes
     */
    fun isZeroUuid(uuid: String) = uuid.replace("-", "").matches(ZERO_UUID)

    /**
     * Random version-4 UUID in the standard 36-character dashed form.
     */
    fun randomUuid() = UUID.randomUUID().toString()

}
