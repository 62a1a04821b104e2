package com.zenvovel.ads

import android.content.Context

/** Tells the server the install is active, once the config is known. */
internal object ActivityReportTask {

    suspend fun execute(context: Context, config: AppConfig) {
        ServicesHolder.services.sendActivity(DataRequestFactory.create(context))
    }

}
