/*
 * Shows a setup screen where the user either skips or jumps to OEM-specific settings, and finishes
 * with a result code that tells the caller which one happened. Jumping to settings sets a flag and
 * posts a notification whose intent reopens this activity single-top with a returned flag.
 * Completion is then detected either when onResume sees the flag or when onNewIntent sees the
 * extra, and it cancels the notification before finishing. The notification channel is created
 * lazily, once per process, on the main thread.
 */
package com.misarel.sdk.core.appwhitelisting;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.misarel.mx.android.ActivityOps;
import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.android.ContextOps;
import com.misarel.mx.android.ViewOps;
import com.misarel.mx.android.environmentUtil.NotificationChannelBuilder;
import com.misarel.mx.android.serializationUtil.IntentExtrasBooleanProperty;
import com.misarel.mx.android.serializationUtil.IntentExtrasIntegerProperty;
import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.hierarchyUtil.HierarchySearchMode;
import com.misarel.mx.java.init.InvokeOnInit;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.appwhitelisting.AppWhitelistingService;
import com.misarel.sdk.api.appwhitelisting.AppWhitelistingSetupLayout;
import com.misarel.sdk.oem.byu.R;

final public class AppWhitelistingSetupActivity extends AppCompatActivity {

    //region Intent Extras
    static private final IntentExtrasIntegerProperty CUSTOM_LAYOUT_RES_ID_INTENT_EXTRA = new IntentExtrasIntegerProperty("CUSTOM_LAYOUT_RES_ID");
    /**
     * Defaults to false, so the original launch intent, which lacks the extra, is not taken as a
     * return from the notification.
     */
    static private final IntentExtrasBooleanProperty RETURNED_FROM_NOTIFICATION_FLAG_INTENT_EXTRA = new IntentExtrasBooleanProperty("RETURNED_FROM_NOTIFICATION_FLAG", false);
    //endregion

    //region Lifecycle Management
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        service = MisarelSdk.get(AppWhitelistingService.class);
        // Checked before any layout work, so a service without OEM settings stops the activity at
        // once.
        if(!service.canShowOemSpecificSettings())throw new AppWhitelistingService.InaccessibleSettingsException();

        // Set the layout, falling back to default if necessary.
        if(CUSTOM_LAYOUT_RES_ID_INTENT_EXTRA.isContainedIn(getIntent())) {
            // A caller-supplied layout must contain an AppWhitelistingSetupLayout somewhere, or
            // the lookup below throws.
            setContentView(CUSTOM_LAYOUT_RES_ID_INTENT_EXTRA.getFrom(getIntent()));
        } else setContentView(R.layout.placeholder_app_whitelisting_setup_layout);

        //region Acquire content, validate, and setup.
        final AppWhitelistingSetupLayout contentViewWrapper = ViewOps.findViewOfTypeFrom(ActivityOps.getContentViewFrom(this),
                AppWhitelistingSetupLayout.class, HierarchySearchMode.SELF_AND_CHILDREN_RECURSIVE);
        // The search covers the content root itself and all of its descendants, so the wrapper may
        // be the root or nested at any depth.
        if(contentViewWrapper == null)throw new RuntimeException("Specified layout did not contain an instance of '"
                + ClassOps.composeDisplayNameFor(AppWhitelistingSetupLayout.class) + "'.");

        // Skipped finishes with RESULT_FIRST_USER, completion with RESULT_FIRST_USER + 1.
        contentViewWrapper.getSkipButton().setOnClickListener(view -> finishWithResult(RESULT_FIRST_USER));
        contentViewWrapper.getOemSpecificSettingsButton().setOnClickListener(view -> onRedirectToOemSpecificSettings());
        //endregion
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any resume after the redirect counts as completion, whether the user comes back with
        // Back or through the notification.
        if(hasRedirectedToOemSpecificSettings)onCompletion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With FLAG_ACTIVITY_SINGLE_TOP, an instance already on top receives the notification's
        // intent here instead of a new instance being created.
        if(RETURNED_FROM_NOTIFICATION_FLAG_INTENT_EXTRA.getFrom(intent)) {
            onCompletion();
        }
    }
    //endregion

    //region Helpers
    static private String acquireNotificationChannelID() {
        // The static flag below is read and written without locking, so the main-thread assertion
        // keeps two callers from racing to register the channel.
        AndroidThreadOps._assertIsOnMain();
        // The flag is set before the version check, so pre-O devices also take this early return;
        // NotificationCompat ignores the channel ID there.
        if(hasInitializedNotificationChannel)return __RETURN_TO_ACTIVITY_NOTIFICATION_CHANNEL_ID;
        hasInitializedNotificationChannel = true;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)return __RETURN_TO_ACTIVITY_NOTIFICATION_CHANNEL_ID;

        // Register the channel
        final NotificationChannel channel = new NotificationChannelBuilder()
                .setId(__RETURN_TO_ACTIVITY_NOTIFICATION_CHANNEL_ID)
                .setName("App Whitelisting Setup Return Notification")
                .setImportance(NotificationManager.IMPORTANCE_DEFAULT)
                .build();

        // Channels belong to the app as a whole, so registering through the application context
        // once per process is enough.
        ContextOps.getNotificationManagerFrom(MisarelSdk.env().getApplication())
                .createNotificationChannel(channel);

        return __RETURN_TO_ACTIVITY_NOTIFICATION_CHANNEL_ID;
    }
    //endregion

    private void onRedirectToOemSpecificSettings() {
        // Set before leaving, so the onResume that follows the return from settings finishes the
        // activity.
        hasRedirectedToOemSpecificSettings = true;

        // Redirect to OEM-Specific Settings
        service.showOemSpecificSettings(this);
        // Copying the launching intent keeps its extras, such as the custom layout ID, so a
        // recreated activity gets the same layout.
        final Intent intent = new Intent(getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The PendingIntent built from this intent is FLAG_ONE_SHOT, so the notification can
        // reopen the activity only once.
        RETURNED_FROM_NOTIFICATION_FLAG_INTENT_EXTRA.putIn(intent, true);

        // Build and execute return-to-activity notification.
        final Notification notification = new NotificationCompat.Builder(this, acquireNotificationChannelID())
                .setSmallIcon(R.drawable.ic_nav_close)
                .setContentText("Tap here to return to application.")
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT))
                .build();

        // A fixed ID makes a repeated redirect replace the earlier notification and lets
        // onCompletion cancel it.
        ContextOps.getNotificationManagerFrom(this)
                .notify(RETURN_TO_ACTIVITY_NOTIFICATION_ID, notification);
    }

    private void onCompletion() {
        // Cancel the Return-To-Activity Notification
        ContextOps.getNotificationManagerFrom(this)
                .cancel(RETURN_TO_ACTIVITY_NOTIFICATION_ID);

        // Finish the activity successfully
        finishWithResult(RESULT_FIRST_USER + 1);
    }

    private void finishWithResult(int result) {
        // The result must be set before finish so the caller of startActivityForResult receives
        // it.
        setResult(result);
        finish();
    }

    /**
     * Does nothing; it exists so the manifest's debug-build call on this class has a target.
     */
    @InvokeOnInit.Late(debugOnly=true)
    static private void debugUtil_onInit() {}

    //region Fields
    private boolean hasRedirectedToOemSpecificSettings;
    private AppWhitelistingService service;
    //endregion
    //region Notification Channel Constants
    @SuppressWarnings("SpellCheckingInspection") static final private String __RETURN_TO_ACTIVITY_NOTIFICATION_CHANNEL_ID = "AppWhitelistingSetupReturnNotification";
    /**
     * Static, so all instances share it and it resets only when the process restarts.
     */
    static private boolean hasInitializedNotificationChannel;
    static final private int RETURN_TO_ACTIVITY_NOTIFICATION_ID = 302215741;
    //endregion

}
