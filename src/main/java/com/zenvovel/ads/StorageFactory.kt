package com.zenvovel.ads

import android.content.Context

internal object StorageFactory {

    fun create(context: Context) = GoogleInfo(
        appId = AppMetadata.getInstance(context).appId
    )

}
