/*
 * Public SDK service for the home screens. Callers pass the activity that the dialog or the pages
 * start from, and page and subPage choose where the home module opens.
 */
package com.misarel.homeui.api;

import android.app.Activity;
import android.content.Intent;

import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.init.SdkService;

/**
 * The SDK's home screens: the feedback dialog, the share-app intent and the home module's pages.
 */
@SdkService
public interface HomeUiService extends SdkPublicService
{
    void showFeedbackDialog( Activity activity );

    Intent getShareAppIntent();

    void startHomeModuleAtSelectedPage( Activity activity, int page, int subPage );
}
