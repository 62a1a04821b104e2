/*
 * Turns strings into pairs of MD5 and SHA-1 digests using Hashing. hashAll drops any string whose
 * hashing throws, and it returns null for a null or empty list.
 */
package com.zenvovel.ads

import java.io.IOException
import java.security.NoSuchAlgorithmException

internal object HashCalculator {

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun hash(str: String?) = str?.let {
        HashPair(
            MD5 = Hashing.digest(it, "MD5"),
            SHA1 = Hashing.digest(it, "SHA-1")
        )
    }

    fun hashAll(strings: List<String>?) = strings
        ?.takeIf { it.isNotEmpty() }
        ?.mapNotNull { runCatching { hash(it) }.getOrNull() }

}
