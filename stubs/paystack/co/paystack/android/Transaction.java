// Stand-in for Paystack Android's Transaction.
package co.paystack.android;

public class Transaction {

    private final String reference;

    Transaction(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
