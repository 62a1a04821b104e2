/*
 * Shows the Google UMP consent form: requestIfRequired refreshes consent information and shows the
 * form only when the status is REQUIRED, while showForm shows it unconditionally.
 */
package com.zenvovel.ads

import android.app.Activity
import com.google.android.ump.ConsentInformation

internal object GoogleUmpConsent {

    suspend fun showForm(activity: Activity) = showConsentForm(activity)

    suspend fun requestIfRequired(activity: Activity): Boolean {
        val info = UmpConsentLoader.requestConsentInfoUpdate(activity)

        if (info.consentStatus != ConsentInformation.ConsentStatus.REQUIRED)
            return false

        return showConsentForm(activity)
    }

    /**
     * False on any thrown exception or on a ConsentFormError; require turns a non-null error into
     * an exception, so runCatching reports failure.
     */
    private suspend fun showConsentForm(activity: Activity): Boolean = runCatching {
        val error = when (val result = UmpConsentLoader.loadConsentForm(activity)) {
            is UmpConsentLoader.ConsentFormResult.ConsentFormSuccess -> {
                result.form.show(activity)
            }
            is UmpConsentLoader.ConsentFormResult.ConsentFormError -> {
                result.error
            }
        }

        error?.let {
            ZenvovelLog.d("Could not show consent form: ${it.message} (${it.errorCode})")
        }

        require(error == null)
    }.isSuccess

}
