// Stand-in for Paystack Android's Card: the stand-in charges nothing, so the
// card details are not kept.
package co.paystack.android.model;

public class Card {

    private Card() {
    }

    public static class Builder {

        public Builder(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
        }

        public Card build() {
            return new Card();
        }
    }
}
