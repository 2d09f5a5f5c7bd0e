/*
 * Reads the user's ad consent from the SDK's configuration under the UserConsent class key and
 * stores it there. It asks for the consent with a list dialog of three answers.
 */
package com.misarel.sdk.core.consent;

import android.app.Activity;
import android.app.AlertDialog;

import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.consent.ConsentService;
import com.misarel.sdk.api.consent.UserConsent;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.init.SdkServiceProvider;
import com.misarel.sdk.oem.byu.R;

/**
 * Keeps the user's ad consent as a persistent SDK property; UNKNOWN until the user has answered
 * the dialog.
 */
@SdkServiceProvider
public class ConsentServiceImpl implements ConsentService {

    @Override
    public UserConsent getConsentStatus() {
        return Sdk.conf().getProperty(UserConsent.class);
    }

    /**
     * The answer is stored, then handed to the callback; dismissing the dialog answers nothing.
     */
    @Override
    public void showConsentDialog(Activity activity, ServiceCallback<UserConsent> callback) {
        // The order must match the items of sdk_consent_answers, because the tapped index picks
        // the answer: index 1 stores PARTIAL_CONSENT.
        final UserConsent[] answers = {UserConsent.FULL_CONSENT, UserConsent.PARTIAL_CONSENT, UserConsent.NO_CONSENT};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sdk_consent_title)
                .setItems(R.array.sdk_consent_answers, (dialog, which) -> {
                    // The answer is stored before the callback runs, so getConsentStatus already
                    // returns it inside the callback; a null callback is allowed.
                    Sdk.conf().setProperty(UserConsent.class, answers[which]);
                    if (callback != null) callback.onSuccess(answers[which]);
                })
                .show();
    }
}
