/*
 * Base for suspending loaders that fetch one Ad Manager ad with a prepared request and return
 * either the ad or its load error.
 */
package com.zenvovel.ads

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest

/** Loads one Google Ad Manager ad of kind [T] for [adUnitId]; [name] names the format. */
internal abstract class AdLoader<T>(
    val context: Context,
    val name: String,
    val adUnitId: String,
    val adRequest: AdManagerAdRequest
) {

    sealed class LoadResult<out T> {
        class Success<T>(val ad: T) : LoadResult<T>()
        /**
         * Nothing as the type argument lets a failure stand in for a LoadResult of any ad type.
         */
        class Failure(val error: LoadAdError) : LoadResult<Nothing>()
    }

    abstract suspend fun loadAd(): LoadResult<T>

}
