/*
 * An onboarding task whose status is computed on every call, not stored. It asks the SDK service
 * whether the SDK is registered and reports COMPLETED or PENDING to match.
 */
package com.misarel.user.core.services;

import com.misarel.sdk.api.Sdk;
import com.misarel.user.api.OnboardingTask;
import com.misarel.user.api.OnboardingTaskStatus;
import com.misarel.user.api.OnboardingTaskType;

/**
 * The first onboarding step: the SDK registered with the backend.
 */
class SdkRegistrationTask implements OnboardingTask {
    @Override
    public OnboardingTaskType getTask() {
        return OnboardingTaskType.SDK_REGISTRATION;
    }

    @Override
    public OnboardingTaskStatus getTaskStatus() {
        return Sdk.service().isRegistered() ? OnboardingTaskStatus.COMPLETED : OnboardingTaskStatus.PENDING;
    }
}
