package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.rewarded.modules.BaseRewardedModule
import kotlin.reflect.KClass

/** Asks a rewarded module class, by its static matches, whether it shows a response, and creates it. */
internal object RewardedModuleMatcher {

    /**
     * Looks up a static matches(AdResponse) method and calls it with a null receiver. A missing
     * method, a throw or a non-Boolean result all give false.
     */
    fun matches(kClass: KClass<*>, response: AdResponse) = runCatching {
        kClass.java.getDeclaredMethod("matches", AdResponse::class.java)
            .invoke(null, response) as Boolean
    }.getOrDefault(false)

    /**
     * Needs a public (Context, AdResponse, Listener) constructor. Unlike matches, reflection
     * failures here propagate to the caller.
     */
    fun create(
        kClass: KClass<*>,
        context: Context,
        response: AdResponse,
        listener: BaseRewardedModule.Listener
    ) = kClass.java.getConstructor(
        Context::class.java,
        AdResponse::class.java,
        BaseRewardedModule.Listener::class.java
    ).newInstance(context, response, listener) as BaseRewardedModule

}
