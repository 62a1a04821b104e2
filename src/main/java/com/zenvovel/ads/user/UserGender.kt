/*
 * Lists the two gender values the publisher can set.
 */
package com.zenvovel.ads.user

/** The user's gender as set by the publisher. */
internal enum class UserGender {
    MALE,
    FEMALE
}
