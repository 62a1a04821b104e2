// Stand-in for Stripe Android's PaymentSheetResultCallback.
package com.stripe.android.paymentsheet;

public interface PaymentSheetResultCallback {

    void onPaymentSheetResult(PaymentSheetResult paymentSheetResult);
}
