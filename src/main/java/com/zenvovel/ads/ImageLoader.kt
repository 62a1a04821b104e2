package com.zenvovel.ads

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object ImageLoader {

    /**
     * Only reports whether fetching and decoding succeeded. The bitmap itself is dropped.
     */
    suspend fun cacheImage(context: Context, url: String?): Boolean =
        loadBitmap(context, url) != null

    /** Loads a remote image into [view] from the IO dispatcher. */
    suspend fun loadInto(view: ImageView, url: String): Boolean {
        val bitmap = withContext(Dispatchers.IO) {
            loadBitmap(view.context, url)
        }
        // Runs back on the caller's dispatcher, so callers must be on the main thread. A null
        // bitmap clears the view.
        view.setImageBitmap(bitmap)
        return bitmap != null
    }

    /** Opens [url] and decodes it into a bitmap, returning null if unavailable. */
    suspend fun loadBitmap(context: Context, url: String?): Bitmap? =
        HttpClient.createRequest(url)?.let { request ->
            HttpClient.openStream(context, request)?.let { stream ->
                stream.use { BitmapFactory.decodeStream(it) }
            }
        }

}
