/*
 * Loads the adapters into MediationManager before asking the mapper for their infos, so the mapper
 * reads a populated list.
 */
package com.zenvovel.ads

import android.content.Context

/** Names the mediation adapters the app ships, by id and version. */
internal object MediationInfoCollector {

    fun collect(context: Context): MediationInfo {
        MediationManager.loadAdapters(context)
        return MediationInfo(MediationInfoMapper.getAdapterInfos())
    }

}
