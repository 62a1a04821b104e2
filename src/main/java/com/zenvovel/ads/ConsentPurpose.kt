/*
 * Names the consent purposes the SDK refers to by their ids.
 */
package com.zenvovel.ads

/** IAB TCF v2 purposes, by their purpose id. */
internal enum class ConsentPurpose(val id: Int) {
    STORE_INFORMATION(1),
    SELECT_BASIC_ADS(2),
    CREATE_PERSONALISED_ADS(3),
    SELECT_PERSONALISED_ADS(4),
    MEASURE_AD_PERFORMANCE(7)
}
