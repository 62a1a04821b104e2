// Stand-in for PayU CheckoutPro's payment-option view model: the members the tree's
// SavedCardObserver.kt uses. The stand-in has no payment UI, so none is ever made.
package com.payu.ui.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

public class PaymentOptionViewModel {

    public Context context;
    public Integer savedCardCount;
    public final MutableLiveData<String> title = new MutableLiveData<>();
    public final MutableLiveData<String> noteLiveData = new MutableLiveData<>();

    public void updateSavedCard(Integer savedCardIndex, String paymentName) {
    }
}
