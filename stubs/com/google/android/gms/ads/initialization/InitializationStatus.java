/* Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only the members the rewarded video offer calls. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
