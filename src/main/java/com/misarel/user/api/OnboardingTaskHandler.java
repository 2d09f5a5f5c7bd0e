/*
 * Two data-free constants; each task the backend sends is tagged with one of them.
 */
package com.misarel.user.api;

/**
 * How a task that the backend sends is carried out.
 */
public enum OnboardingTaskHandler {
    OEM_TASK,
    SYSTEM_TASK
}
