// Stand-in for PayU CheckoutPro's PayUCheckoutProConfig: the merchant name and logo
// only dress the real payment page; custom notes are read by the tree's SavedCardObserver.kt and there are none.
package com.payu.checkoutpro.models;

import com.payu.base.models.CustomNote;

import java.util.ArrayList;

public class PayUCheckoutProConfig {

    public void setMerchantName(String merchantName) {
    }

    public void setMerchantLogo(int merchantLogo) {
    }

    public ArrayList<CustomNote> getCustomNoteDetails() {
        return null;
    }
}
