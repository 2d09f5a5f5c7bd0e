package com.v3d.equalcore.internal.scenario.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;

/**
 * Step entity serializer
 */
public interface StepSerializer<T extends StepConfig> {

    /**
     * Serialize step.
     *
     * @param step Step entity.
     * @return JSON formatted string.
     */
    @NonNull
    String toJson(@NonNull T step);

    /**
     * Deserialize step.
     *
     * @param data JSON formatted string.
     * @return Step.
     */
    @Nullable
    T fromJson(String data);
}
