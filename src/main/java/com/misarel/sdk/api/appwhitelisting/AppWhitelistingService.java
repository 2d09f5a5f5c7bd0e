/*
 * Service interface that sends the user to the SDK's background-run setup screen, either from an
 * activity or as a new task from any context. It also opens the device maker's own information and
 * settings screens, and offers a check for whether those settings can be shown.
 */
package com.misarel.sdk.api.appwhitelisting;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.init.SdkService;

/**
 * Guides the user through letting the app run in the background: the SDK's setup screen and the
 * device maker's own settings.
 */
@SdkService
public interface AppWhitelistingService extends SdkPublicService {

    void startSetupActivity(Activity parentActivity, @Nullable Integer requestCode);

    void startSetupActivityInNewTask(Context ctx);

    boolean canShowOemSpecificSettings();

    void showOemSpecificInformation(@Nullable Activity parentActivity);

    void showOemSpecificSettings(@Nullable Activity parentActivity);

    /**
     * Thrown when the device offers no settings that the setup screen could lead to.
     */
    class InaccessibleSettingsException extends RuntimeException {
        /**
         * Always carries the same fixed message and no cause.
         */
        public InaccessibleSettingsException() {
            super("This device offers no settings for running the app in the background");
        }
    }
}
