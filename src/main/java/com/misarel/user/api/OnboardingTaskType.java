/*
 * One constant per task kind, plus UNKNOWN; the registration tasks report SDK_REGISTRATION and
 * USER_REGISTRATION.
 */
package com.misarel.user.api;

public enum OnboardingTaskType {
    UNKNOWN,
    SDK_REGISTRATION,
    USER_REGISTRATION,
    OVERLAY,
    AD_CONSENT
}
