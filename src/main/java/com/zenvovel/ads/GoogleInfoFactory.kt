/*
 * Builds Google info from the app's manifest metadata.
 */
package com.zenvovel.ads

import android.content.Context

internal object GoogleInfoFactory {

    fun create(context: Context) = GoogleInfo(
        appId = AppMetadata.getInstance(context).appId
    )

}
