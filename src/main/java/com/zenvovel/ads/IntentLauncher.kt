/*
 * Starts an activity and reports any failure as false instead of throwing.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.Intent

internal fun Intent.tryStartActivity(context: Context) = runCatching {
    context.startActivity(this)
}.isSuccess
