// Stand-in for PayU CheckoutPro's PaymentUtils: the saved-card indexes the tree's
// SavedCardObserver.kt writes.
package com.payu.ui.model.utils;

public final class PaymentUtils {

    public static Integer savedCardIndex;
    public static Integer savedCardIndexAlt;

    private PaymentUtils() {
    }
}
