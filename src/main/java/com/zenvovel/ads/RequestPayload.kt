/*
 * Holds the sections of a request payload. Gson serializes each section under its annotated key.
 * Every section starts as null. execute passes this instance to DataRequestFactory, which fills
 * it, and the open class lets subclasses add more fields.
 */
package com.zenvovel.ads

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.consent.models.ConsentData

internal open class RequestPayload : BasePayload() {

    @SerializedName("app")
    var app: AppInfo? = null

    @SerializedName("apps")
    var apps: List<InstalledApp>? = null

    @SerializedName("battery")
    var battery: BatteryInfo? = null

    @SerializedName("cellular")
    var cellular: CellularInfo? = null

    @SerializedName("consent")
    var consent: ConsentData? = null

    @SerializedName("device")
    var device: DeviceInfo? = null

    @SerializedName("google")
    var google: GoogleInfo? = null

    /**
     * execute always gives the factory a null location argument.
     */
    @SerializedName("location")
    var location: UserLocation? = null

    @SerializedName("mediation")
    var mediation: MediationInfo? = null

    @SerializedName("network")
    var network: NetworkState? = null

    @SerializedName("user")
    var user: UserData? = null

    /**
     * Fills every section for [context]; [force] also collects the advertising identifier.
     */
    suspend fun execute(context: Context, force: Boolean) =
        DataRequestFactory.initialize(this, context, location = null, collectAdvertisingId = force)

}
