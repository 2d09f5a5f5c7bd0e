/*
 * Provides the default app-whitelisting service, which starts AppWhitelistingSetupActivity from an
 * activity or from any other context. Its OEM hooks do nothing and report that no OEM settings are
 * available. On debug builds a late init hook fetches the registered service from MisarelSdk and
 * adds debug sub-menu actions that call back into it.
 */
package com.misarel.sdk.core.appwhitelisting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.misarel.mx.java.init.InvokeOnInit;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.appwhitelisting.AppWhitelistingService;
import com.misarel.sdk.api.debug.SdkDebugService;
import com.misarel.sdk.javalib.init.SdkServiceProvider;

@SdkServiceProvider
final public class AppWhitelistingServiceImpl implements AppWhitelistingService {

    /**
     * Run by name from the package init manifest only on debug builds; the actions call whichever
     * service MisarelSdk returns, not necessarily this instance.
     */
    @InvokeOnInit.Late(debugOnly=true)
    static private void debugUtil_onInit() {
        final AppWhitelistingService service = MisarelSdk.get(AppWhitelistingService.class);

        MisarelSdk.get(SdkDebugService.class)
                .getSharedActivityDebugSubMenuBuilder(COMMON_DEBUG_SUB_MENU_PATH)
                .addAction("Show OEM-Specific Information", service::showOemSpecificInformation)
                .addAction("Show OEM-Specific Settings", service::showOemSpecificSettings)
                .addAction("Start Setup Activity (Misarel SDK)", (activity) -> service.startSetupActivity(activity, 0))
                .addAction("Start Setup Activity, New Task (Misarel SDK)", service::startSetupActivityInNewTask);
    }

    //region AppWhitelistingService Implementation
    @Override
    public void startSetupActivity(Activity parentActivity, @Nullable Integer requestCode) {
        Intent intent = newSetupActivityIntent(parentActivity);
        // A null requestCode starts the activity without expecting a result; the debug menu passes
        // 0, so it goes through startActivityForResult.
        if(requestCode != null)parentActivity.startActivityForResult(intent, requestCode);
        else parentActivity.startActivity(intent);
    }

    @Override
    public void startSetupActivityInNewTask(Context ctx) {
        ctx.startActivity(newSetupActivityIntent(ctx));
    }

    @Override
    public boolean canShowOemSpecificSettings() {
        // When this is the registered service, AppWhitelistingSetupActivity.onCreate sees false
        // and throws InaccessibleSettingsException.
        return false;
    }

    @Override
    public void showOemSpecificInformation(@Nullable Activity parentActivity) {
        // Noop
    }

    @Override
    public void showOemSpecificSettings(@Nullable Activity parentActivity) {
        // Noop
    }
    //endregion

    private static Context getAppContext() {
        return MisarelSdk.env().getApplication();
    }

    private static Context resolveContext(@Nullable Context nullableCtxArg) {
        return nullableCtxArg == null ? getAppContext() : nullableCtxArg;
    }

    static private Intent newSetupActivityIntent(Context ctx) {
        final Intent intent = new Intent(ctx, AppWhitelistingSetupActivity.class);
        // A context that is not an activity has no task of its own to join, so Android needs
        // FLAG_ACTIVITY_NEW_TASK to start from it; an activity context starts the screen in its
        // current task.
        if(!(ctx instanceof Activity))intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    static final public String COMMON_DEBUG_SUB_MENU_PATH = "App Whitelisting";

}
