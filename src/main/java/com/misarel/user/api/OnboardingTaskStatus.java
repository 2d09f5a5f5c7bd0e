/*
 * The registration tasks answer only PENDING or COMPLETED; UNKNOWN is the remaining state.
 */
package com.misarel.user.api;

public enum OnboardingTaskStatus {
    UNKNOWN,
    PENDING,
    COMPLETED
}
