/*
 * Gives a new ConnectivityInfoProvider as the network state source on every call.
 */
package com.zenvovel.ads

import android.content.Context

internal object NetworkStateSourceProvider {

    fun getSource(context: Context): NetworkStateSource = ConnectivityInfoProvider(context)

}
