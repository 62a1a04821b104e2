/*
 * Prefetches an ad's image and video into their caches before the ad is shown.
 */
package com.zenvovel.ads

import android.content.Context

/** Fetches an ad's image or video ahead of showing it, so it comes from the disk cache. */
internal object CacheHandler {

    fun canHandle(response: AdResponse) =
        response.imageUrl != null || response.videoUrl != null

    /**
     * The image and the video are fetched one after the other; either one may be absent.
     */
    suspend fun prepare(context: Context, response: AdResponse) {
        response.imageUrl?.let { ImageLoader.cacheImage(context, it) }
        response.videoUrl?.let { HttpClient.cache(context, it) }
    }

}
