package com.zenvovel.ads

import java.io.IOException

/** Why an ad failed to load or to show. */
class AdError internal constructor(
    val code: Int,
    val message: String
) {

    companion object {
        const val INTERNAL_ERROR = 0
        const val NETWORK_ERROR = 1
        const val NO_FILL = 2
        const val NOT_READY = 3

        /** No ad from the server is a no-fill, an I/O failure a network error, the rest internal. */
        internal fun from(throwable: Throwable) = AdError(
            code = when (throwable) {
                is SdkException -> NO_FILL
                is IOException -> NETWORK_ERROR
                else -> INTERNAL_ERROR
            },
            message = throwable.message ?: throwable.javaClass.simpleName
        )
    }

    override fun toString() = "AdError(code=$code, message=$message)"

}
