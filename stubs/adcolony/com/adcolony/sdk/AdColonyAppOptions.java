// Stand-in for the AdColony SDK: AdColonyAppOptions, the app-wide privacy settings. The values are accepted and not used.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        return this;
    }

    public AdColonyAppOptions setIsChildDirectedApp(boolean childDirected) {
        return this;
    }
}
