/*
 * Names the source of a consent record, used as ConsentData's source field.
 */
package com.zenvovel.ads.consent.models

/** Where a consent record came from. */
internal enum class ConsentSource {
    IAB
}
