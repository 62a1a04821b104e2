/*
 * Returns the first size, in collection order, that fits within both limits, or null.
 */
package com.zenvovel.ads

import com.google.android.gms.ads.AdSize

internal fun findBestSize(sizes: Collection<AdSize>, width: Int, height: Int) =
    sizes.firstOrNull { it.width <= width && it.height <= height }
