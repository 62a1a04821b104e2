// Stand-in for Flutterwave Rave's RavePayActivity: only its result codes are used,
// since the stand-in shows no payment screen.
package com.flutterwave.raveandroid;

public final class RavePayActivity {

    public static final int RESULT_SUCCESS = 111;
    public static final int RESULT_ERROR = 222;
    public static final int RESULT_CANCELLED = 333;

    private RavePayActivity() {
    }
}
