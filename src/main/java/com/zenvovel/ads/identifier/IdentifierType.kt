/*
 * Names the source an Identifier's advertising identifier came from.
 */
package com.zenvovel.ads.identifier

/** Which service an advertising identifier came from. */
internal enum class IdentifierType {
    AMAZON,
    GOOGLE_APP_SET,
    HUAWEI
}
