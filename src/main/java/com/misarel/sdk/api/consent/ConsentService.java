/*
 * Service interface that reads the stored consent answer and shows a dialog that asks for it,
 * handing the answer to a callback.
 */
package com.misarel.sdk.api.consent;

import android.app.Activity;

import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.init.SdkService;

/**
 * The user's ad consent: the stored answer, and the dialog that asks for it.
 */
@SdkService
public interface ConsentService extends SdkPublicService {

    UserConsent getConsentStatus();

    void showConsentDialog(Activity activity, ServiceCallback<UserConsent> callback);
}
