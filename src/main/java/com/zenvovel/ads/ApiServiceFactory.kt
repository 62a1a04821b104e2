/*
 * Creates the server API interface through ApiClient.
 */
package com.zenvovel.ads

internal fun newService(): ApiService = ApiClient.create(ApiService::class)
