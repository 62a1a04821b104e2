// Stand-in for PayU CheckoutPro's PaymentType: the values the tree's SavedCardObserver.kt names.
package com.payu.base.models;

public enum PaymentType {
    CARD,
    SODEXO
}
