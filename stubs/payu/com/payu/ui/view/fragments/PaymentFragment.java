// Stand-in for PayU CheckoutPro's PaymentFragment: the members the tree's
// SavedCardObserver.kt uses. The stand-in has no payment UI, so none is ever made.
package com.payu.ui.view.fragments;

import android.view.View;
import android.view.ViewTreeObserver;

import com.payu.ui.viewmodel.PaymentOptionViewModel;

public class PaymentFragment {

    public PaymentOptionViewModel viewModel;
    public Integer savedCardIndex;
    public boolean isSavedOption;
    public boolean isEmbedded;
    public String paymentName;
    public View rootView;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
}
