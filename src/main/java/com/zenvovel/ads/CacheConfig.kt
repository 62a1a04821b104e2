/*
 * Places the on-disk creative cache and limits its size.
 */
package com.zenvovel.ads

import android.content.Context
import java.io.File

/** Where creatives are cached on disk, and how much room they may take. */
internal object CacheConfig {

    private const val MIN_SIZE = 5L * 1024 * 1024
    private const val MAX_SIZE = 50L * 1024 * 1024

    fun directory(context: Context) = File(context.cacheDir, "zenvovel-ads")

    /** A fiftieth of the free space, between 5 and 50 MB. */
    fun maxSize(directory: File): Long {
        // Created first because usableSpace reports 0 for a directory that does not exist.
        directory.mkdirs()
        // For example, 1 GB free gives about 20 MB, while 100 MB free gives 2 MB, which is raised
        // to 5 MB.
        return (directory.usableSpace / 50).coerceIn(MIN_SIZE, MAX_SIZE)
    }

}
