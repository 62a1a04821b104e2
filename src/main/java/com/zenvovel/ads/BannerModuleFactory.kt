/*
 * Picks a banner module for an ad response. It walks a fixed list of module classes and asks
 * BannerModuleSupport whether each one supports the response, then creates the first one that
 * does.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.banner.modules.BaseBannerModule
import com.zenvovel.ads.banner.modules.HtmlBannerModule
import com.zenvovel.ads.banner.modules.ImageBannerModule
import com.zenvovel.ads.banner.modules.VideoBannerModule

internal object BannerModuleFactory {

    /**
     * The list is a lazy sequence, so order sets priority: HTML, then image, then video. Only the
     * first supported class gets built, and later ones are never checked.
     */
    private val moduleClasses = sequenceOf(
        HtmlBannerModule::class,
        ImageBannerModule::class,
        VideoBannerModule::class
    )

    /** Creates the first banner module that supports the given ad response. */
    fun createModule(
        context: Context,
        response: AdResponse,
        listener: BaseBannerModule.Listener
    ): BaseBannerModule? = moduleClasses
        .filter { BannerModuleSupport.isSupported(it, response) }
        .map { BannerModuleSupport.createModule(it, context, response, listener) }
        .firstOrNull()
}
