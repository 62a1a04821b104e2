/*
 * Gathers the app's identity, version, installer, requested permissions and location capabilities
 * for requests. It returns null when any step throws.
 */
package com.zenvovel.ads

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat

internal object AppInfoCollector {

    /** The app is named by the key given to [ZenvovelSdk.initialize], else by its package. */
    @Suppress("DEPRECATION")
    fun collect(context: Context) = runCatching {
        val packageManager = context.packageManager
        // GET_PERMISSIONS is needed for requestedPermissions to be filled; an app that requests no
        // permissions gives an empty list.
        val info = packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        // The version is the long version code, which puts versionCodeMajor in the upper 32 bits
        // above versionCode.
        AppInfo(
            appId = ZenvovelSdk.appId ?: context.packageName,
            capabilities = LocationCapabilitiesFactory.createLocationCapabilities(context),
            installer = packageManager.getInstallerPackageName(context.packageName),
            permissions = info.requestedPermissions?.toList().orEmpty(),
            sdkPlatform = "android",
            sdkVersion = "1.5.0",
            utm = AppMetadata.getInstance(context).utm,
            version = PackageInfoCompat.getLongVersionCode(info),
            versionName = info.versionName
        )
    }.getOrNull()

}
