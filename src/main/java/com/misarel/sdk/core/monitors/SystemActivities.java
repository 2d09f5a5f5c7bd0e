/*
 * Builds an intent from an optional action and either an explicit component or this app's package
 * URI, checks that some activity can handle it, starts it, then writes the property and tells the
 * callback. Everything after startActivity runs at once, not when the screen is closed, so the
 * property records that the screen was opened, not what the user chose there.
 */
package com.misarel.sdk.core.monitors;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.configuration.PropertyKey;
import com.misarel.sdk.javalib.exceptions.SdkServiceNotAvailableException;

/**
 * Opens a system settings screen for this app. Once it is shown, the given property is set to the
 * given state and the callback is told.
 */
public class SystemActivities {
    /**
     * Package and activity are used only as a pair; if either is null, the package URI is set as
     * data instead.
     */
    private final String systemPackage;
    private final String systemActivity;
    private final String action;

    public SystemActivities(String action) {
        this(null, null, action);
    }

    public SystemActivities(String systemPackage, String systemActivity, String action) {
        this.systemPackage = systemPackage;
        this.systemActivity = systemActivity;
        this.action = action;
    }

    Intent getIntent(Context context) {
        // A null action gives an intent with no action, which then relies on the component or the
        // data alone.
        Intent intent = action == null ? new Intent() : new Intent(action);
        if (systemPackage != null && systemActivity != null) {
            intent.setComponent(new ComponentName(systemPackage, systemActivity));
        } else {
            // An app whose package is a.b gets the data package:a.b.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        return intent;
    }

    public void start(AppCompatActivity activity, ServiceCallback<Boolean> callback, PropertyKey<Boolean> onDismissedKey, Boolean onDismissedState) throws SdkServiceNotAvailableException {
        Intent intent = getIntent(activity);
        // resolveActivity returns null when no activity matches, so this throw comes before
        // startActivity could fail.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new SdkServiceNotAvailableException("No activity handles " + intent);
        }
        activity.startActivity(intent);
        // Written right after the start, whatever the user later does; the state is stored as
        // given, null included.
        if (onDismissedKey != null) Sdk.conf().setProperty(onDismissedKey, onDismissedState);
        if (callback != null) {
            // Both invoke and onSuccess get true, in that order.
            callback.invoke(true);
            callback.onSuccess(true);
        }
    }
}
