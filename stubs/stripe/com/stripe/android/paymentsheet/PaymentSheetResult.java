// Stand-in for Stripe Android's PaymentSheetResult: the three outcomes of the sheet.
package com.stripe.android.paymentsheet;

public abstract class PaymentSheetResult {

    private PaymentSheetResult() {
    }

    public static final class Completed extends PaymentSheetResult {
        public static final Completed INSTANCE = new Completed();

        private Completed() {
        }
    }

    public static final class Canceled extends PaymentSheetResult {
        public static final Canceled INSTANCE = new Canceled();

        private Canceled() {
        }
    }

    // Never produced by the stand-in: it only cancels or, for a test, completes.
    public static final class Failed extends PaymentSheetResult {
        /**
         * Stripe's Failed carries the error Throwable; this one holds none.
         */
        private Failed() {
        }
    }
}
