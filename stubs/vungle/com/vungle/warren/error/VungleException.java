// Stand-in for Vungle SDK 6 (com.vungle.warren): VungleException, the error of a failed load or play.
package com.vungle.warren.error;

public class VungleException extends Exception {

    public VungleException(int code) {
        // Code kept only in the message, unlike Vungle's getExceptionCode.
        super("Vungle stand-in error " + code);
    }
}
