// Stand-in for PayU CheckoutPro's SdkUiInitializer: read by the tree's
// SavedCardObserver.kt. The stand-in has no payment UI, so no API layer is ever set.
package com.payu.ui;

import com.payu.base.models.BaseApiLayer;

public final class SdkUiInitializer {

    public static BaseApiLayer apiLayer;

    private SdkUiInitializer() {
    }
}
