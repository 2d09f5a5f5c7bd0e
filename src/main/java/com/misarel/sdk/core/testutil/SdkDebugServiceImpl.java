/*
 * Supplies the debug service: the debug menu activity class, one options-menu builder shared by
 * all callers, and a simple notification dialog.
 */
package com.misarel.sdk.core.testutil;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.Nullable;

import com.misarel.mx.android.uiUtil.guiBuilding.ActivityOptionsMenuBuilder;
import com.misarel.sdk.api.debug.SdkDebugMenuActivity;
import com.misarel.sdk.api.debug.SdkDebugService;
import com.misarel.sdk.javalib.init.SdkServiceProvider;
import com.misarel.sdk.oem.byu.R;

@SdkServiceProvider
public final class SdkDebugServiceImpl implements SdkDebugService {
    /**
     * Static, so every call to getSharedActivityDebugMenuBuilder returns the same builder and sees
     * every entry added to it.
     */
    private static final ActivityOptionsMenuBuilder sharedActivityDebugMenuBuilder = new ActivityOptionsMenuBuilder();

    @Override
    public Class<? extends Activity> getSdkDebugMenuActivityClass() {
        return SdkDebugMenuActivity.class;
    }

    @Override
    public ActivityOptionsMenuBuilder getSharedActivityDebugMenuBuilder() {
        return sharedActivityDebugMenuBuilder;
    }

    @Override
    public void showNotificationDialog(Activity activity, @Nullable String title, @Nullable String message) {
        // The dialog can be closed only with its OK button; title and message are set only when
        // non-null, so passing both as null shows just the button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setNeutralButton("OK", (dialogInterface, i) -> dialogInterface.dismiss())
                .setCancelable(false);
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        builder.show();
    }
}
