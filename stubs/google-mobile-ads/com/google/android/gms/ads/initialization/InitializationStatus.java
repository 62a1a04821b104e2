// Stand-in for Google Mobile Ads SDK: InitializationStatus, handed over when initialisation completes.
package com.google.android.gms.ads.initialization;

/**
 * This interface lacks the SDK's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
