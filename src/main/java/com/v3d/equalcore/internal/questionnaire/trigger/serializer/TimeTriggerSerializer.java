/*
 * Converts a time trigger, a single date, to and from a JSON string shaped as
 * {"trigger_type":1,"trigger":{"date_time":millis}}. The resolver maps type code 1 to this class.
 * serialize turns the element's Date into epoch milliseconds; deserialize parses the text and
 * fromJson rebuilds the Date, returning null on any JSON error.
 */
package com.v3d.equalcore.internal.questionnaire.trigger.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.criteria.group.element.DateElement;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialize a Trigger to JSON Object.
 */
public class TimeTriggerSerializer implements TriggerSerializer<DateElement> {
    @NonNull
    @Override
    public String serialize(@NonNull DateElement element) {
        JSONObject json = new JSONObject();
        JSONObject trigger = new JSONObject();
        // Setting the Calendar from the Date and reading getTimeInMillis yields the same epoch
        // milliseconds, e.g. a Date at 1000 ms is written as 1000, independent of time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(element.getDate());

        try {
            // Must match case 1 in the resolver's switch.
            json.put("trigger_type", 1);
            trigger.put("date_time", calendar.getTimeInMillis());
            json.put("trigger", trigger);
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getLocalizedMessage());
        }

        return json.toString();
    }

    @Nullable
    @Override
    public DateElement deserialize(String trigger) {
        try {
            JSONObject jsonObject = new JSONObject(trigger);
            return fromJson(jsonObject);
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getMessage());
            return null;
        }
    }

    @Nullable
    public DateElement fromJson(JSONObject jsonObject) {
        try {
            JSONObject trigger = jsonObject.getJSONObject("trigger");
            // The epoch milliseconds become a Date again; a missing or non-numeric date_time ends
            // in the catch and returns null.
            return new DateElement(new Date(trigger.getLong("date_time")));
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getMessage());
            return null;
        }
    }

}
