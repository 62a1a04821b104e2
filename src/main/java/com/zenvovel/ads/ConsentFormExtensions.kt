/*
 * Turns the callback-based ConsentForm.show into a suspend call. It resumes when the form is
 * dismissed and returns the FormError, or null if there was none.
 */
package com.zenvovel.ads

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun ConsentForm.show(activity: Activity): FormError? = suspendCancellableCoroutine {
    show(activity) { error -> it.resume(error) }
}
