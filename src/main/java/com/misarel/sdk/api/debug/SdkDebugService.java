/*
 * Service interface for the debug menu that all the SDK's activities share, the class of its
 * activity, and a notification dialog with an optional title and message.
 */
package com.misarel.sdk.api.debug;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.misarel.mx.android.uiUtil.guiBuilding.ActivityOptionsMenuBuilder;
import com.misarel.mx.android.uiUtil.guiBuilding.IActivityOptionsSubMenuBuilder;
import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.init.SdkAllowAccessBeforeInit;
import com.misarel.sdk.javalib.init.SdkService;

/**
 * The SDK's debug menu, shared by all its activities, and its debug dialogs.
 */
@SdkService
@SdkAllowAccessBeforeInit
public interface SdkDebugService extends SdkPublicService {

    Class<? extends Activity> getSdkDebugMenuActivityClass();

    ActivityOptionsMenuBuilder getSharedActivityDebugMenuBuilder();

    /**
     * Delegates to the shared builder, so a sub-menu taken by path belongs to the same menu the
     * other activities see.
     */
    default IActivityOptionsSubMenuBuilder<?> getSharedActivityDebugSubMenuBuilder(String subMenuPath) {
        return getSharedActivityDebugMenuBuilder().getSubMenuBuilder(subMenuPath);
    }

    void showNotificationDialog(Activity activity, @Nullable String title, @Nullable String message);
}
