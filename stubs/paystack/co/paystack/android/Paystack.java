// Stand-in for Paystack Android's Paystack: only its TransactionCallback is used.
package co.paystack.android;

public class Paystack {

    private Paystack() {
    }

    public interface TransactionCallback {

        void onSuccess(Transaction transaction);

        void beforeValidate(Transaction transaction);

        void onError(Throwable error, Transaction transaction);
    }
}
