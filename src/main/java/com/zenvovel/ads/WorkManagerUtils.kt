package com.zenvovel.ads

import android.content.Context
import androidx.work.WorkManager

/** Checks whether WorkManager's NetworkStateProxy is available. */
internal fun Context.isNetworkStateProxyEnabled(): Boolean {
    // Checks by class name, so absent WorkManager internals give false instead of a linkage error.
    return ClassAvailabilityChecker.isAvailable(this, "androidx.work.impl.background.systemalarm.ConstraintProxy\$NetworkStateProxy", false)
}

/** Safe way to access WorkManager instance. */
val Context.workManagerOrNull get() = runCatching { WorkManager.getInstance(this) }.getOrNull()
