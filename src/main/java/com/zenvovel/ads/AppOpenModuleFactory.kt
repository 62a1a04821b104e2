/*
 * Picks the app-open module for an ad response by trying the listed classes in order, Html before
 * Media.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.appopen.modules.BaseAppOpenModule
import com.zenvovel.ads.appopen.modules.HtmlAppOpenModule
import com.zenvovel.ads.appopen.modules.MediaAppOpenModule

internal object AppOpenModuleFactory {

    private val moduleClasses = sequenceOf(
        HtmlAppOpenModule::class,
        MediaAppOpenModule::class
    )

    /**
     * The sequence is lazy, so only the first class that can parse is created, and a null from
     * createSafely is returned without trying the next one.
     */
    fun createModule(
        context: Context,
        response: AdResponse,
        listener: BaseAppOpenModule.Listener
    ): BaseAppOpenModule? = moduleClasses
        .filter { it.canParseModule(response) }
        .map { it.createSafely(context, response, listener) }
        .firstOrNull()
}
