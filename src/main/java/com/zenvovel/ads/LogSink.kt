/*
 * Sends tracking pings over one shared HTTP client.
 */
package com.zenvovel.ads

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** Calls a tracking URL: a POST of the event's JSON when there is one, else a GET. */
internal object LogSink {

    private val jsonType = "application/json; charset=UTF-8".toMediaType()

    /**
     * Created on the first send and reused by every later one.
     */
    private val client by lazy { HttpClientFactory.createHttpClient(null) }

    /** Failures are dropped; tracking is never retried. */
    suspend fun send(url: String, body: LogRequest? = null) {
        // When createRequest gives null, nothing is sent.
        val request = HttpClient.createRequest(url) { builder ->
            body?.let { builder.post(JsonSerializer.toJson(it).toRequestBody(jsonType)) }
        } ?: return
        // The block closes the response without reading its body.
        client.fetch(request) { close() }
    }

}
