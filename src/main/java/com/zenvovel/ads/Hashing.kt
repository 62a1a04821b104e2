/*
 * Hashes strings to lower-case hex; each byte becomes two digits, so MD5 gives 32 characters and
 * SHA-1 gives 40.
 */
package com.zenvovel.ads

import java.security.MessageDigest

internal object Hashing {

    /**
     * Lower-case hex digest of the UTF-8 bytes of [input], e.g. algorithm "MD5" or "SHA-1".
     */
    fun digest(input: String, algorithm: String): String =
        MessageDigest.getInstance(algorithm)
            .digest(input.toByteArray())
            .joinToString("") { "%02x".format(it) }

}
