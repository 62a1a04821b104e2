// Stand-in for Braintree's DropInClient: shows no Drop-in. Launching asks the
// app's ClientTokenProvider for a token, as the real client does; once the token comes, the user cancels unless
// a test called standInPay, and a token the app fails ends the Drop-in with that error. The result goes to the
// DropInListener, posted to the main Looper.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public class DropInClient {

    private static String nextNonce;

    private final ClientTokenProvider clientTokenProvider;
    private DropInListener listener;

    public DropInClient(FragmentActivity activity, ClientTokenProvider clientTokenProvider) {
        this.clientTokenProvider = clientTokenProvider;
    }

    /** Test hook: the next Drop-in launched succeeds with this payment method nonce (null: it is cancelled again). */
    public static void standInPay(String nonce) {
        nextNonce = nonce;
    }

    public void setListener(DropInListener listener) {
        this.listener = listener;
    }

    public void launchDropIn(DropInRequest request) {
        String nonce = nextNonce;
        nextNonce = null;
        clientTokenProvider.getClientToken(new ClientTokenCallback() {
            @Override
            public void onSuccess(String clientToken) {
                // Cancelling comes as a plain Exception, where Drop-in passes a
                // UserCanceledException, so a check for that type never matches here.
                finish(nonce != null ? null : new Exception("User canceled DropIn."), nonce);
            }

            @Override
            public void onFailure(Exception error) {
                finish(error, null);
            }
        });
    }

    private void finish(Exception error, String nonce) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onDropInSuccess(new DropInResult(new PaymentMethodNonce(nonce)));
            } else {
                listener.onDropInFailure(error);
            }
        });
    }
}
