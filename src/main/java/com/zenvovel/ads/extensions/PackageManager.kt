/*
 * Lets callers pass int flags on every API level. Both paths throw NameNotFoundException for an
 * unknown package.
 */
package com.zenvovel.ads.extensions

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build

/**
 * getApplicationInfo through the flags object on Tiramisu and later, the int form before.
 */
internal fun PackageManager.getCompatApplicationInfo(packageName: String, flags: Int): ApplicationInfo =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        /**
         * The int flags are widened to Long for ApplicationInfoFlags, so a flag value of 128
         * becomes 128L.
         */
        getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
    else
        @Suppress("DEPRECATION")
        getApplicationInfo(packageName, flags)
