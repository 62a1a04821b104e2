/*
 * Fills a RequestPayload with app, battery, cellular, consent, mediation, Google, location,
 * device, network, user and optional advertising ID data. create builds a new payload and hands it
 * to initialize. initialize suspends, so both must run inside a coroutine.
 */
package com.zenvovel.ads

import android.content.Context
import android.location.Location
import com.zenvovel.ads.consent.ConsentManager

internal object DataRequestFactory {

    suspend fun create(
        context: Context,
        location: Location? = null,
        collectAdvertisingId: Boolean = true
    ) = RequestPayload().apply {
        initialize(
            request = this,
            context = context,
            location = location,
            collectAdvertisingId = collectAdvertisingId
        )
    }

    suspend fun initialize(
        request: RequestPayload,
        context: Context,
        location: Location?,
        collectAdvertisingId: Boolean
    ) {
        // The base fields are set first, before any of the sections below.
        BaseRequestFactory.initialize(request, context)
        request.app = AppInfoCollector.collect(context)
        request.battery = BatteryInfoCollector.collect(context)
        request.cellular = TelephonyInfoCollector.collectTelephonyInfo(context)
        request.consent = ConsentManager.get(context)
        request.mediation = MediationInfoCollector.collect(context)
        request.google = GoogleInfoFactory.create(context)
        // The third argument is always true, independent of collectAdvertisingId. A null location
        // is passed through unchanged.
        request.location = UserLocationFactory.create(context, location, true)
        request.device = DeviceInfoCollector.collect()
        request.network = ConnectionInfoProvider.getConnectionInfo(context)
        request.user = UserDataFactory.createUserData(context)

        // When collection is off, the identifier is set to null rather than left holding whatever
        // value the passed-in payload already had.
        request.identifier = if (collectAdvertisingId) AdvertisingIdCollector.collect(context)
        else null
    }
}
