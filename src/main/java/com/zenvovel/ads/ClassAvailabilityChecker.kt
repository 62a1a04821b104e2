/*
 * Checks whether an app component class is present and enabled, for features that depend on
 * optional components.
 */
package com.zenvovel.ads

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

internal object ClassAvailabilityChecker {

    /**
     * Whether the app component [className] exists and is enabled; [default] is its state when
     * nobody changed the manifest's. A missing class gives false.
     */
    fun isAvailable(context: Context, className: String, default: Boolean) = runCatching {
        // A missing class throws ClassNotFoundException, which ends in false.
        Class.forName(className)
        // Every disabled state, including one the user set, gives false.
        when (context.packageManager.getComponentEnabledSetting(ComponentName(context, className))) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> default
            else -> false
        }
    }.getOrDefault(false)

}
