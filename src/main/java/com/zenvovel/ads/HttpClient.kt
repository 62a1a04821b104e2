/*
 * Fetches URLs through one lazily built OkHttpClient that has a disk cache. Each public fetch
 * turns any failure into null or false instead of throwing.
 */
package com.zenvovel.ads

import android.content.Context
import java.io.InputStream
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

internal object HttpClient {

    private var cachedClient: OkHttpClient? = null

    /**
     * Warms the cache by fetching the URL and reading only its content length, and returns true
     * when that fetch produced a result.
     */
    suspend fun cache(context: Context, url: String): Boolean {
        val request = createRequest(url) ?: return false
        return fetch(context, request, ::getContentLength) != null
    }

    suspend fun fetchBytes(context: Context, request: Request): ByteArray? {
        return fetch(context, request) { it.bytes() }
    }

    suspend fun openStream(context: Context, request: Request): InputStream? {
        // The whole body is read into memory before it is wrapped as a stream.
        return fetch(context, request) { it.bytes().inputStream() }
    }

    /**
     * Returns null for a null or empty url, or when building throws, for example on a malformed
     * URL. The configure step can change the builder before build.
     */
    fun createRequest(
        url: String?,
        configure: ((Request.Builder) -> Unit)? = null
    ): Request? = runCatching {
        if (url.isNullOrEmpty())
            return@runCatching null

        Request.Builder()
            .url(url)
            .also { configure?.invoke(it) }
            .build()
    }.getOrNull()

    private suspend fun <T> fetch(
        context: Context,
        request: Request,
        function: (ResponseBody) -> T
    ): T? = runCatching {
        getClient(context).fetch(request, function)
    }.getOrNull()

    /**
     * Synchronized so that concurrent first callers build and store only one client.
     */
    @Synchronized
    private fun getClient(context: Context): OkHttpClient {
        return cachedClient ?: buildClient(context.applicationContext).also {
            cachedClient = it
        }
    }

    private fun buildClient(context: Context): OkHttpClient {
        val cache = buildCache(context)
        return HttpClientFactory.createHttpClient {
            this.cache(cache)
        }
    }

    /**
     * The cache directory and its size limit both come from CacheConfig, and the size is worked
     * out from that directory.
     */
    private fun buildCache(context: Context): Cache {
        val dir = CacheConfig.directory(context)
        val maxSize = CacheConfig.maxSize(dir)
        return Cache(dir, maxSize)
    }
}
