// Stand-in for the CompactCreditCardInput library (com.tenbis.library): CardType, the brand told by the number's first digits.
package com.tenbis.library.consts;

public enum CardType {
    VISA,
    MASTERCARD,
    AMERICAN_EXPRESS
}
