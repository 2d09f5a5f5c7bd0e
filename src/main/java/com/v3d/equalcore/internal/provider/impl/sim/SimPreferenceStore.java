/*
 * Persists and reloads one SIM's MCC, MNC, IMSI and MSISDN strings in a shared PreferencesStore,
 * prefixing each key to the SIM's subscription id so several SIMs can share one store.
 */
package com.v3d.equalcore.internal.provider.impl.sim;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.prefs.PreferencesStore;

public class SimPreferenceStore {


    private static final String KEY_SEP = "-";
    private final static String KEY_MNC = "MNC";
    private final static String KEY_MCC = "MCC";
    private final static String KEY_IMSI = "IMSI";
    private final static String KEY_MSISDN = "MSISDN";

    @NonNull
    private final SimIdentifier simIdentifier;
    @NonNull
    private final PreferencesStore preferences;

    SimPreferenceStore(@NonNull SimIdentifier simIdentifier, @NonNull PreferencesStore preferences) {
        this.simIdentifier = simIdentifier;
        this.preferences = preferences;
    }

    public void saveSimInfo(@NonNull SimSubscriberInfo newInfo) {
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = preferences.edit();
        // A null editor means nothing is written; otherwise all four values are queued in a single
        // apply call.
        if (editor != null) {
            editor.putString(keyFor(KEY_MCC), newInfo.getMcc())
                    .putString(keyFor(KEY_MNC), newInfo.getMnc())
                    .putString(keyFor(KEY_IMSI), newInfo.getImsi())
                    .putString(keyFor(KEY_MSISDN), newInfo.getMsisdn()).apply();
        }
    }

    @NonNull
    public SimSubscriberInfo loadSimInfo() {

        // Any key that was never saved reads back as null.
        return new SimSubscriberInfo(preferences.getString(keyFor(KEY_MCC), null),
                preferences.getString(keyFor(KEY_MNC), null),
                preferences.getString(keyFor(KEY_IMSI), null),
                preferences.getString(keyFor(KEY_MSISDN), null));
    }

    @NonNull
    private String keyFor(@NonNull String key) {
        // For example, MCC for subscription id 3 gives MCC-3; the slot index plays no part, and
        // SimIdentifier.empty gives MCC--1.
        return key + KEY_SEP + simIdentifier.getSubscriptionId();
    }

}
