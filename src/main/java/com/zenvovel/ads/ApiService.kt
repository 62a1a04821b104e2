/*
 * Declares three POST endpoints relative to the client's base URL. Each is a suspend call that
 * sends a JSON body and returns an ApiResponse wrapper.
 */
package com.zenvovel.ads

import retrofit2.http.Body
import retrofit2.http.POST

internal interface ApiService {

    @POST("sdk/request/ad")
    suspend fun requestAd(
        @Body request: AdRequest
    ): ApiResponse<AdResult>

    @POST("sdk/config")
    suspend fun fetchConfig(
        @Body request: ConfigRequest
    ): ApiResponse<AppConfig>

    @POST("sdk/activity")
    suspend fun sendActivity(
        @Body payload: BasePayload
    ): ApiResponse<Unit>

}
