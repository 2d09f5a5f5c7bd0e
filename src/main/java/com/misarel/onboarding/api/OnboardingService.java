/*
 * Declares the SDK service that opens onboarding from a caller's Activity at a numbered section,
 * with or without an exit.
 */
package com.misarel.onboarding.api;

import android.app.Activity;

import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.init.SdkService;

/**
 * The onboarding screens, started at a given section.
 */
@SdkService
public interface OnboardingService extends SdkPublicService
{
    void startOnboardingSectionWithExit( Activity activity, int section, boolean withExit );
}
