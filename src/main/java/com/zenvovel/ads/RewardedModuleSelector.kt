/*
 * Chooses the rewarded ad module for an ad response by testing the candidate classes in their
 * listed order.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.rewarded.modules.BaseRewardedModule
import com.zenvovel.ads.rewarded.modules.RewardedInterstitialModule
import com.zenvovel.ads.rewarded.modules.RewardedVideoModule

internal object RewardedModuleSelector {

    private val moduleClasses = sequenceOf(
        RewardedVideoModule::class,
        RewardedInterstitialModule::class
    )

    /**
     * The sequence is lazy, so only the first matching class is created, and first() throws
     * NoSuchElementException when none match.
     */
    fun selectModule(
        context: Context,
        response: AdResponse,
        listener: BaseRewardedModule.Listener
    ) = moduleClasses
        .filter { RewardedModuleMatcher.matches(it, response) }
        .map { RewardedModuleMatcher.create(it, context, response, listener) }
        .first()

}
