// Stand-in for Stripe Android's StripeException, the base class that the tree's
// APIConnectionException.kt extends. Kotlin, not Java: that subclass calls this constructor with named
// arguments, which Kotlin allows only for Kotlin declarations.
package com.stripe.android.exception

abstract class StripeException(
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
