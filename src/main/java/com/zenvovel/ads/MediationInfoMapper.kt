/*
 * Maps each adapter registered in MediationManager.adapters to a MediationAdapterInfo that holds
 * its id, network version and version.
 */
package com.zenvovel.ads

import com.zenvovel.ads.mediation.MediationAdapter

internal object MediationInfoMapper {

    fun getAdapterInfos() = MediationManager.adapters.values.map { toInfo(it) }

    fun toInfo(adapter: MediationAdapter) = MediationAdapterInfo(
        id = adapter.id,
        networkVersion = adapter.networkVersion,
        version = adapter.version
    )

}
