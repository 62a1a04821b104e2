// Stand-in for AppLovin MAX SDK: MaxError, the error handed to MAX failure callbacks.
package com.applovin.mediation;

/**
 * Has no methods, unlike the SDK's MaxError, which gives a code and message.
 */
public interface MaxError {
}
