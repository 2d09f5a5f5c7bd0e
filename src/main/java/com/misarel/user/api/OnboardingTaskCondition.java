/*
 * A single-method check that the host app implements; isMet tells whether the condition holds when
 * it is asked.
 */
package com.misarel.user.api;

/**
 * A condition that the host app sets for a task to count as completed.
 */
public interface OnboardingTaskCondition {
    boolean isMet();
}
