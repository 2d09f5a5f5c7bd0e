/*
 * Reports USER_REGISTRATION as COMPLETED once Sdk.priv() says that user credentials are held, and
 * PENDING otherwise. The check runs on every getTaskStatus call, so no answer is cached.
 */
package com.misarel.user.core.services;

import com.misarel.sdk.api.Sdk;
import com.misarel.user.api.OnboardingTask;
import com.misarel.user.api.OnboardingTaskStatus;
import com.misarel.user.api.OnboardingTaskType;

/**
 * The second onboarding step: the user registered, so the SDK holds the user's credentials.
 */
class UserRegistrationTask implements OnboardingTask {
    @Override
    public OnboardingTaskType getTask() {
        return OnboardingTaskType.USER_REGISTRATION;
    }

    @Override
    public OnboardingTaskStatus getTaskStatus() {
        return Sdk.priv().hasUserCredentials() ? OnboardingTaskStatus.COMPLETED : OnboardingTaskStatus.PENDING;
    }
}
