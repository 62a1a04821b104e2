// Stand-in for PayU CheckoutPro's BaseApiLayer: read by the tree's SavedCardObserver.kt.
package com.payu.base.models;

import com.payu.checkoutpro.models.PayUCheckoutProConfig;

public abstract class BaseApiLayer {

    public abstract PayUCheckoutProConfig getConfig();
}
