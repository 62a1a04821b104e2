/*
 * Holds a reward's label and amount. The defaults are an empty label and zero, and toString prints
 * both.
 */
package com.zenvovel.ads.rewarded.models

import com.google.gson.annotations.SerializedName

/** What a rewarded ad grants: an [amount] of [label]. */
class Reward(
    @SerializedName("label") val label: String = "",
    @SerializedName("amount") val amount: Int = 0
) {
    override fun toString() = "Reward(label=$label, amount=$amount)"
}
