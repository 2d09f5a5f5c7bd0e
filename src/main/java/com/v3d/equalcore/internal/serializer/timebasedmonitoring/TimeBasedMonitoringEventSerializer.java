/*
 * Converts a simple KPI formatter, meaning a main event plus a set of sub-events, to and from
 * JSON. Events are written as their server ids and read back through EQKpiEvents.fromInt, and any
 * event that is not recognised is left out of the result.
 */
package com.v3d.equalcore.internal.serializer.timebasedmonitoring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.format.rule.SimpleKpiFormatter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeBasedMonitoringEventSerializer implements TimeBasedMonitoringEntitySerializer<SimpleKpiFormatter> {

    @Override
    @NonNull
    public JSONObject toJson(@NonNull SimpleKpiFormatter kpiFormatter) {
        JSONObject eventJsonEntity = new JSONObject();
        try {
            eventJsonEntity.put("event_id", kpiFormatter.getEvents().getServerId());

            JSONArray eventJsonArray = new JSONArray();
            // A null event set is written as an empty sub_events array, so the key is present
            // whenever the put succeeds.
            if (kpiFormatter.getEventSet() != null) {
                for (EQKpiEvents events : kpiFormatter.getEventSet()) {
                    eventJsonArray.put(events.getServerId());
                }
            }
            eventJsonEntity.put("sub_events", eventJsonArray);

        } catch (JSONException e) {
            EQLog.w("TimeBasedMonitoringEventEntitySerializer", e.getMessage());
        }

        return eventJsonEntity;
    }

    @Override
    @Nullable
    public SimpleKpiFormatter fromJson(JSONObject jsonEntity) {
        try {
            // If the main event id is not recognised and fromInt gives null, nothing is built and
            // null is returned.
            EQKpiEvents mainEvent = EQKpiEvents.fromInt(jsonEntity.getInt("event_id"));
            if (mainEvent != null) {
                // A missing sub_events key makes getJSONArray throw, so the catch logs it and null
                // is returned instead of a formatter with no sub-events.
                JSONArray eventJsonArray = jsonEntity.getJSONArray("sub_events");
                if (eventJsonArray != null) {

                    final HashSet<EQKpiEvents> eventsSet = new HashSet<>();
                    // Unrecognised sub-event ids are dropped, and duplicates collapse in the set:
                    // the same id twice plus one unknown id yields a single-element set.
                    for (int i = 0; i < eventJsonArray.length(); i++) {
                        EQKpiEvents subEvent = EQKpiEvents.fromInt(eventJsonArray.getInt(i));
                        if (subEvent != null) {
                            eventsSet.add(subEvent);
                        }
                    }

                    return new SimpleKpiFormatter(mainEvent, eventsSet);
                }
            }
        } catch (JSONException e) {
            EQLog.w("TimeBasedMonitoringEventEntitySerializer", e.getMessage());
        }

        return null;
    }
}
