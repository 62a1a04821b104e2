/*
 * User profile payload for Gson, holding age, hashed email pairs, gender and id, all nullable. Two
 * instances are equal only when all four fields match.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.user.UserGender

internal class UserData(
    @SerializedName("age")
    val age: Int?,
    @SerializedName("emails")
    private val emails: List<HashPair>?,
    @SerializedName("gender")
    val gender: UserGender?,
    @SerializedName("id")
    private val id: String?
) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other !is UserData -> false
        age != other.age -> false
        emails != other.emails -> false
        gender != other.gender -> false
        id != other.id -> false
        else -> true
    }

    /**
     * Folds the four fields in declaration order with a multiplier of 31, where null counts as 0.
     * For example, with only age 30 set, the result is 30*31*31*31 = 893730.
     */
    override fun hashCode(): Int {
        var result = age.hashCode()
        result = 31 * result + emails.hashCode()
        result = 31 * result + gender.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString() = "UserData(" +
            "age=$age, " +
            "emails=$emails, " +
            "gender=$gender, " +
            "id=$id" +
            ")"
}
