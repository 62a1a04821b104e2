// Stand-in for Braintree's ClientTokenProvider: the app's source of client tokens.
package com.braintreepayments.api;

public interface ClientTokenProvider {

    void getClientToken(ClientTokenCallback callback);
}
