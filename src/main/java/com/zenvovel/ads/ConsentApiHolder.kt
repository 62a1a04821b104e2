/*
 * Creates the consent API client once, on first access, through ApiClient.
 */
package com.zenvovel.ads

internal val consentApi: ConsentApi by lazy {
    ApiClient.create(ConsentApi::class)
}
