/*
 * Describes one onboarding step. Only the task type and the status have to be implemented; every
 * other accessor defaults to null, and isExecutable defaults to false. Execution is opt-in,
 * because the default execute throws SdkServiceNotAvailableException with the task type in the
 * message.
 */
package com.misarel.user.api;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.exceptions.SdkServiceNotAvailableException;

import java.util.List;

public interface OnboardingTask {
    default Integer getId() {
        return null;
    }
    OnboardingTaskType getTask();
    OnboardingTaskStatus getTaskStatus();
    default String getTitle() { return null; }
    default String getBodyText() { return null; }
    default MultiMediaFile getImage() { return null; }
    default OnboardingTaskHandler getHandler() { return null; }
    default List<String> getArgs() { return null; }

    default String getArg(int index) {
        // Bounds-checked access: null args or an index past the end return null instead of
        // throwing. For example, args [a, b] with index 2 give null.
        if (getArgs() != null && getArgs().size() > index) {
            return getArgs().get(index);
        }
        return null;
    }

    default String getCardTitle() { return null; }
    default String getCardBodyText() { return null; }
    default MultiMediaFile getCardIcon() { return null; }

    default boolean isExecutable() {
        return false;
    }


    default void execute(AppCompatActivity activity, LifecycleServiceCallback<Boolean> callback) throws SdkServiceNotAvailableException {
        throw new SdkServiceNotAvailableException("Task " + getTask() + " cannot be executed by this method.");
    }
}
