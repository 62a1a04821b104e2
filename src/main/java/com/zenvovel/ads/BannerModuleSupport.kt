/*
 * Lets banner code use module classes chosen at run time, calling their static check and their
 * three-argument constructor by reflection.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.banner.modules.BaseBannerModule
import kotlin.reflect.KClass

/** Asks a banner module class, by its static isSupported, whether it shows a response, and creates it. */
internal object BannerModuleSupport {

    /**
     * A class without the static method, an instance method called with a null receiver, or any
     * other failure counts as unsupported.
     */
    fun isSupported(kClass: KClass<*>, response: AdResponse) = runCatching {
        kClass.java.getDeclaredMethod("isSupported", AdResponse::class.java)
            .invoke(null, response) as Boolean
    }.getOrDefault(false)

    fun createModule(
        kClass: KClass<*>,
        context: Context,
        response: AdResponse,
        listener: BaseBannerModule.Listener
    ) = runCatching {
        // The constructor must be public and take exactly context, response and listener;
        // otherwise the error is logged and null is returned.
        kClass.java.getConstructor(
            Context::class.java,
            AdResponse::class.java,
            BaseBannerModule.Listener::class.java
        ).newInstance(context, response, listener) as BaseBannerModule
    }.onFailure {
        ZenvovelLog.e("Failed to instantiate banner module: ${kClass.qualifiedName}")
    }.getOrNull()

}
