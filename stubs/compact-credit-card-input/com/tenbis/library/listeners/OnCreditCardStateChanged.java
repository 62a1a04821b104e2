// Stand-in for the CompactCreditCardInput library (com.tenbis.library): OnCreditCardStateChanged, what the input reports.
package com.tenbis.library.listeners;

import com.tenbis.library.consts.CardType;
import com.tenbis.library.models.CreditCard;

public interface OnCreditCardStateChanged {

    /** After an edit that leaves the card incomplete or wrong. */
    void onInvalidCardTyped();

    void onCreditCardNumberValid(String cardNumber);

    /** After an edit that leaves number, expiry date and CVV all valid. */
    void onCreditCardValid(CreditCard creditCard);

    void onCreditCardTypeFound(CardType cardType);

    void onCreditCardExpirationDateValid(int month, int year);

    void onCreditCardCvvValid(String cvv);
}
