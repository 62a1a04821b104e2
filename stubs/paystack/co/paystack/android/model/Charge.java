// Stand-in for Paystack Android's Charge: the stand-in charges nothing, so the
// charge details are not kept.
package co.paystack.android.model;

public class Charge {

    public Charge setCard(Card card) {
        return this;
    }

    public Charge setEmail(String email) {
        return this;
    }

    public Charge setAmount(int amount) {
        return this;
    }
}
