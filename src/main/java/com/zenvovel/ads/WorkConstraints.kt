/*
 * Adds a WorkManager constraint so work runs only while a network is connected.
 */
package com.zenvovel.ads

import androidx.work.Constraints
import androidx.work.NetworkType

fun Constraints.Builder.setConnectedConstraint() =
    setRequiredNetworkType(NetworkType.CONNECTED)
