// Stand-in for Braintree's ClientTokenCallback: the app hands the client token back here.
package com.braintreepayments.api;

public interface ClientTokenCallback {

    void onSuccess(String clientToken);

    void onFailure(Exception error);
}
