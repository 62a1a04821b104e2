/*
 * Handles a Boolean validation result for a saved-card payment fragment, and does nothing when it
 * is false. On true it stores the view model's saved card count as the fragment's index and in one
 * of two shared PaymentUtils fields, removes the fragment's layout listener, sets the title and
 * note live data, and then asks the view model to update the saved card.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.base.models.PaymentType
import com.wellalia.rabiulawal.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.PaymentUtils

class SavedCardObserver(val fragment: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(validationResult: Boolean) {
        if (validationResult) {
            fragment.savedCardIndex = fragment.viewModel?.savedCardCount
            // Saved-option and embedded fragments write to the alternate shared index, so the two
            // flows keep separate values.
            if (fragment.isSavedOption || fragment.isEmbedded) {
                PaymentUtils.savedCardIndexAlt = fragment.viewModel?.savedCardCount
            } else {
                PaymentUtils.savedCardIndex = fragment.viewModel?.savedCardCount
            }

            fragment.rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(fragment.layoutListener)
            // The title is the saved-option string when isSavedOption is set, and otherwise the
            // saved-card string.
            fragment.viewModel?.title?.value = fragment.takeIf { it.isSavedOption }
                ?.let { it.viewModel?.context?.getString(R.string.payu_saved_option) }
                ?: fragment.viewModel?.context?.getString(R.string.payu_saved_card)

            // Only the exact name "Sodexo" selects SODEXO, and every other name, including null,
            // falls back to CARD.
            val paymentType: PaymentType = fragment.takeIf { it.paymentName == "Sodexo" }
                ?.let { PaymentType.SODEXO } ?: PaymentType.CARD

            val customNoteDetails = SdkUiInitializer.apiLayer?.config?.customNoteDetails
            // No note for an empty list; otherwise the last note matching the payment type, or "".
            var customNote: String? = null
            if (customNoteDetails == null || customNoteDetails.isNotEmpty()) {
                customNote = ""
                customNoteDetails?.forEach {
                    if (it.custom_note_category?.contains(paymentType) == true) customNote = it.custom_note
                }
            }
            fragment.viewModel?.noteLiveData?.value = customNote

            fragment.viewModel?.updateSavedCard(fragment.savedCardIndex, fragment.paymentName)
        }
    }

}
