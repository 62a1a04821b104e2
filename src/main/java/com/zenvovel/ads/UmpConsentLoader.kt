/*
 * Wraps the UMP consent steps as suspend functions. One fetches the consent information for an
 * activity, and the other loads a consent form. The load result comes back as a ConsentFormResult,
 * so callers branch with when instead of catching errors.
 */
package com.zenvovel.ads

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal object UmpConsentLoader {

    /**
     * Sealed, so a when over the result needs only the success and error branches.
     */
    sealed class ConsentFormResult {
        class ConsentFormSuccess(val form: ConsentForm) : ConsentFormResult()
        class ConsentFormError(val error: FormError) : ConsentFormResult()
    }

    suspend fun requestConsentInfoUpdate(activity: Activity): ConsentInformation {
        val consentInfo = UserMessagingPlatform.getConsentInformation(activity)
        consentInfo.requestConsentInfoUpdate(activity)
        return consentInfo
    }

    /**
     * Exactly one of the two callbacks resumes the continuation. No cancellation handler is
     * registered, so cancelling the coroutine does not stop a load that is already running.
     */
    suspend fun loadConsentForm(context: Context): ConsentFormResult = suspendCancellableCoroutine { cont ->
        UserMessagingPlatform.loadConsentForm(
            context,
            { form -> cont.resume(ConsentFormResult.ConsentFormSuccess(form)) },
            { error -> cont.resume(ConsentFormResult.ConsentFormError(error)) }
        )
    }

}
