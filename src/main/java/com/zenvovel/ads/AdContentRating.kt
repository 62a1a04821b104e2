package com.zenvovel.ads

/** The highest content rating an ad may have, sent by name in the ad request. */
internal enum class AdContentRating {
    G,
    PG,
    T,
    MA
}
