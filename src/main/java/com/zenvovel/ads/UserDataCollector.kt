/*
 * Reads the publisher-given age, emails and gender from the SDK's preferences on each access,
 * giving null when a value is absent or unusable.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.user.UserGender

/** What the publisher told about the user, kept in the SDK's preferences. */
internal class UserDataCollector(context: Context) {

    private val preferences = SharedPreferencesHelper.getPreferences(context)

    /**
     * Both the 0 default and any stored value of 0 or below read as unset. For example, a stored
     * 25 gives 25 and a stored 0 gives null.
     */
    val age: Int?
        get() = preferences.getInt("age", 0).takeIf { it > 0 }

    val emails: List<String>?
        get() = preferences.getStringSet("emails", null)?.toList()

    /**
     * A stored name with no UserGender constant gives null instead of throwing.
     */
    val gender: UserGender?
        get() = preferences.getString("gender", null)
            ?.let { runCatching { UserGender.valueOf(it) }.getOrNull() }

}
