package com.v3d.equalcore.internal.task.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.questionnaire.trigger.serializer.AppLaunchTriggerSerializer;
import com.v3d.equalcore.internal.questionnaire.trigger.serializer.AppUsageTriggerSerializer;
import com.v3d.equalcore.internal.questionnaire.trigger.serializer.TimeTriggerSerializer;
import com.v3d.equalcore.internal.questionnaire.trigger.serializer.TriggerSerializer;
import com.v3d.equalcore.internal.scenario.criteria.group.element.DateElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;
import com.v3d.equalcore.internal.scenario.criteria.group.element.NamedElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.TextElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two lookups that must agree: forTrigger goes by element class, and forTriggerJson goes by the
 * "trigger_type" code each serializer writes (1 date, 2 text, 3 named). A new trigger kind needs a
 * branch in both.
 */
public class TriggerSerializerResolver {

    /**
     * Create a {@link TriggerSerializer} using the {@link Element2} class
     *
     * @param trigger The {@link Element2} to handle.
     * @return a {@link TriggerSerializer} that can serialize the given {@link Element2}.
     */
    @Nullable
    public TriggerSerializer forTrigger(@NonNull Element2 trigger) {
        // The first matching instanceof wins, so the order of these checks decides the serializer
        // for any element that matches more than one.
        if (trigger instanceof DateElement) {
            return new TimeTriggerSerializer();
        } else if (trigger instanceof TextElement) {
            return new AppUsageTriggerSerializer();
        } else if (trigger instanceof NamedElement) {
            return new AppLaunchTriggerSerializer();
        }

        return null;
    }

    /**
     * Create a {@link TriggerSerializer} for a given trigger as a {@link JSONObject}.
     *
     * @param trigger the trigger data as a JSONObject.
     * @return a {@link TriggerSerializer}, or {@code null} if the {@link JSONObject} is invalid or
     * there is no {@link TriggerSerializer} for its trigger type.
     */
    @Nullable
    public TriggerSerializer forTriggerJson(@NonNull JSONObject trigger) {
        try {
            int triggerType = trigger.getInt("trigger_type");
            // An unknown code falls out of the switch and returns null, the same as a missing
            // "trigger_type".
            switch (triggerType) {
                case 1:
                    return new TimeTriggerSerializer();
                case 2:
                    return new AppUsageTriggerSerializer();
                case 3:
                    return new AppLaunchTriggerSerializer();
            }
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getMessage());
        }

        return null;
    }

    /**
     * Create a {@link TriggerSerializer} for a given trigger data as a {@link String}.
     *
     * @param trigger A {@link String} representing the trigger data in a JSON format.
     * @return a {@link TriggerSerializer}, or {@code null} if the {@link JSONObject} is invalid or
     * there is no {@link TriggerSerializer} for its trigger type.
     */
    @Nullable
    public TriggerSerializer forTriggerString(@NonNull String trigger) {
        // Parse errors here and in forTriggerJson are logged and turned into null. They are never
        // thrown to the caller.
        try {
            return forTriggerJson(new JSONObject(trigger));
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getMessage());
            return null;
        }
    }
}
