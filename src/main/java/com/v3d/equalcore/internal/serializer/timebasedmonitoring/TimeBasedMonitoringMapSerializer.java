/*
 * Converts the event-to-formatter map of a time-based monitoring task into a JSON array and back.
 * For each entry, TimeBasedMonitoringSerializerFactory picks the serializer, by formatter when
 * writing and by the JSON entry when reading, and that serializer handles the event_configuration
 * object. Entries that fail are logged or printed and skipped, so one bad entry does not prevent
 * the rest from being converted.
 */
package com.v3d.equalcore.internal.serializer.timebasedmonitoring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.tasks.config.serializer.TimeBasedMonitoringSerializerFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeBasedMonitoringMapSerializer {

    @NonNull
    public JSONArray toJson(@NonNull HashMap<EQKpiEvents, KpiFormatter> events) {
        JSONArray eventArray = new JSONArray();
        for (Map.Entry<EQKpiEvents, KpiFormatter> entry : events.entrySet()) {
            try {
                JSONObject eventEntry = new JSONObject();

                EQKpiEvents eventKey = entry.getKey();
                KpiFormatter eventFilter = entry.getValue();

                // The event key is written for every entry, even when no serializer is found for
                // its formatter.
                eventEntry.put("event", eventKey.getServerId());

                TimeBasedMonitoringEntitySerializer serializer = new TimeBasedMonitoringSerializerFactory().forFormatter(eventFilter);
                // Without a serializer, the entry holds only the event key and carries no
                // event_configuration.
                if (serializer != null) {
                    eventEntry.put("event_type", 1);
                    eventEntry.put("event_id", eventKey.getServerId());
                    eventEntry.put("event_configuration", serializer.toJson(eventFilter));
                }

                eventArray.put(eventEntry);
            } catch (JSONException e) {
                // A failure affects only this entry: it is not added, and the loop goes on with
                // the next one.
                e.printStackTrace();
            }
        }

        return eventArray;
    }


    @NonNull
    public HashMap<EQKpiEvents, KpiFormatter> fromJson(@Nullable JSONArray jsonArray) {
        HashMap<EQKpiEvents, KpiFormatter> mapConfig = new HashMap<>();
        // A null array gives an empty map, never null.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject eventEntry = jsonArray.getJSONObject(i);
                    TimeBasedMonitoringEntitySerializer serializer = new TimeBasedMonitoringSerializerFactory().forJson(eventEntry);

                    if (serializer != null) {
                        // The key comes from event_id, not from event. An entry whose id is not
                        // recognised, or whose configuration parses to null, is dropped, and a
                        // repeated event_id keeps the formatter read last.
                        EQKpiEvents eventKey = EQKpiEvents.fromInt(eventEntry.getInt("event_id"));
                        KpiFormatter formatter = serializer.fromJson(eventEntry.getJSONObject("event_configuration"));
                        if (eventKey != null && formatter != null) {
                            mapConfig.put(eventKey, formatter);
                        }
                    }
                } catch (JSONException e) {
                    EQLog.w("SsmStepEntitySerializer", e.getLocalizedMessage());
                }
            }
        }

        return mapConfig;
    }

}
