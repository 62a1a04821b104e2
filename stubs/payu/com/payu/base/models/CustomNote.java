// Stand-in for PayU CheckoutPro's CustomNote: read by the tree's SavedCardObserver.kt.
package com.payu.base.models;

import java.util.ArrayList;

public class CustomNote {

    public String custom_note;
    public ArrayList<PaymentType> custom_note_category;
}
