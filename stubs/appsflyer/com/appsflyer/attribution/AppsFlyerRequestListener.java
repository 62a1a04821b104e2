// Stand-in for AppsFlyer SDK: AppsFlyerRequestListener, the outcome of start.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String message);
}
