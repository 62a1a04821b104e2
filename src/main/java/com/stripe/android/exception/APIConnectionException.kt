/*
 * Signals an HTTP communication failure, and create wraps an IOException in a message that names
 * the service.
 */
package com.stripe.android.exception

import java.io.IOException

/**
 * `APIConnectionException` is thrown in the case where a problem occurred during HTTP
 * communication.
 */
class APIConnectionException(
    message: String? = null,
    cause: Throwable? = null
) : StripeException(message = message, cause = cause) {

    companion object {
        internal fun create(
            error: IOException,
            servicePrefix: String? = null,
        ): APIConnectionException {
            // A prefix of "files" gives "Stripe (files)", while a null or blank prefix leaves just
            // "Stripe".
            val displayUrl = listOfNotNull(
                "Stripe",
                "($servicePrefix)".takeUnless { servicePrefix.isNullOrBlank() }
            ).joinToString(" ")
            // The IOException is passed as the cause, so its stack trace stays attached.
            return APIConnectionException(
                "IOException during API request to $displayUrl: ${error.message}. " +
                    "Please check your internet connection and try again. " +
                    "If this problem persists, you should check Stripe's service status at " +
                    "https://twitter.com/stripestatus, or let us know at support@stripe.com.",
                error
            )
        }
    }
}
