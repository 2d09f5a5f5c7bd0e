/*
 * Contract shared by the trigger serializers: serialize always returns text, and deserialize may
 * return null when the JSON cannot be read.
 */
package com.v3d.equalcore.internal.questionnaire.trigger.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;

public interface TriggerSerializer<T extends Element2> {
    @NonNull
    String serialize(@NonNull T trigger);

    @Nullable
    T deserialize(String jsonObject);
}
