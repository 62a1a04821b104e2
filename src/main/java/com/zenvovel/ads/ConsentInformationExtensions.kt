package com.zenvovel.ads

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Resumes with null when the update succeeded, with the error otherwise.
 */
internal suspend fun ConsentInformation.requestConsentInfoUpdate(activity: Activity): FormError? =
    suspendCancellableCoroutine { cont ->
        requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            { cont.resume(null) },
            { error -> cont.resume(error) }
        )
    }
