/*
 * Converts a mapped KPI formatter to and from JSON: a main event, a set of sub-events and a list
 * of value ranges stored under group_list. Each range is written by detailToJson and read back by
 * parseDetail as an id, a label and an integer list. Unrecognised sub-event ids and ranges that
 * fail to parse are dropped. A missing main event, array or malformed group entry makes fromJson
 * return null.
 */
package com.v3d.equalcore.internal.serializer.timebasedmonitoring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.format.rule.MappedKpiFormatter;
import com.v3d.equalcore.internal.kpi.format.rule.ValueRange;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeBasedMonitoringGroupSerializer implements TimeBasedMonitoringEntitySerializer<MappedKpiFormatter> {

    @Nullable
    private ValueRange parseDetail(@NonNull JSONObject jsonEntity) {
        try {
            JSONArray valuesJsonArray = jsonEntity.getJSONArray("detail_values");
            if (valuesJsonArray != null) {
                ArrayList<Integer> intValues = new ArrayList<>();
                for (int i = 0; i < valuesJsonArray.length(); i++) {
                    intValues.add(valuesJsonArray.getInt(i));
                }

                return new ValueRange(
                        jsonEntity.getInt("detail_id"),
                        jsonEntity.getString("detail_label"),
                        intValues);
            }
        } catch (JSONException e) {
            EQLog.w("TimeBasedMonitoringEventEntitySerializer", e.getMessage());
        }

        return null;
    }

    @NonNull
    private JSONObject detailToJson(@NonNull ValueRange range) {
        JSONObject detailValueJsonEntity = new JSONObject();
        try {
            detailValueJsonEntity.put("detail_id", range.getCode());
            detailValueJsonEntity.put("detail_label", range.getLabel());

            JSONArray valuesJsonArray = new JSONArray();
            Collection<Integer> itValues = range.getValues();
            for (Integer intValue : itValues) {
                valuesJsonArray.put(intValue);
            }

            detailValueJsonEntity.put("detail_values", valuesJsonArray);
        } catch (JSONException e) {
            EQLog.w("TimeBasedMonitoringEventEntitySerializer", e.getMessage());
        }
        return detailValueJsonEntity;
    }

    @Override
    @NonNull
    public JSONObject toJson(@NonNull MappedKpiFormatter kpiFormatter) {
        JSONObject eventJsonEntity = new JSONObject();
        try {
            eventJsonEntity.put("event_id", kpiFormatter.getEvents().getServerId());

            JSONArray eventJsonArray = new JSONArray();
            // A null event set is written as an empty sub_events array.
            if (kpiFormatter.getEventSet() != null) {
                for (EQKpiEvents events : kpiFormatter.getEventSet()) {
                    eventJsonArray.put(events.getServerId());
                }
            }
            eventJsonEntity.put("sub_events", eventJsonArray);

            JSONArray listGroupJsonArray = new JSONArray();
            List<ValueRange> ranges = kpiFormatter.getRanges();
            // Ranges keep their list order in group_list, and parseDetail reads them back in that
            // same order.
            for (ValueRange valueRange : ranges) {
                listGroupJsonArray.put(detailToJson(valueRange));
            }

            eventJsonEntity.put("group_list", listGroupJsonArray);

        } catch (JSONException e) {
            EQLog.w("TimeBasedMonitoringEventEntitySerializer", e.getMessage());
        }

        return eventJsonEntity;
    }

    @Override
    @Nullable
    public MappedKpiFormatter fromJson(JSONObject jsonEntity) {
        try {
            // An unrecognised main event id gives null from fromInt, and the method then returns
            // null without reading further.
            EQKpiEvents mainEvent = EQKpiEvents.fromInt(jsonEntity.getInt("event_id"));
            if (mainEvent != null) {
                HashSet<EQKpiEvents> eventsSet = new HashSet<>();
                ArrayList<ValueRange> rangeList = new ArrayList<>();
                // Both arrays are fetched before any parsing, so a missing sub_events or
                // group_list throws and yields null for the whole formatter, unlike a single bad
                // detail.
                JSONArray subEventsJsonArray = jsonEntity.getJSONArray("sub_events");
                JSONArray listGroupJsonArray = jsonEntity.getJSONArray("group_list");

                if (subEventsJsonArray != null) {
                    for (int i = 0; i < subEventsJsonArray.length(); i++) {
                        // Unrecognised sub-event ids are left out, and a repeated id is stored
                        // once in the set.
                        EQKpiEvents subEvent = EQKpiEvents.fromInt(subEventsJsonArray.getInt(i));
                        if (subEvent != null) {
                            eventsSet.add(subEvent);
                        }
                    }
                }

                if (listGroupJsonArray != null) {
                    // getJSONObject throws when an entry is not an object, which ends the whole
                    // method with null rather than skipping that entry.
                    for (int i = 0; i < listGroupJsonArray.length(); i++) {
                        // A detail that fails to parse is skipped.
                        ValueRange range = parseDetail(listGroupJsonArray.getJSONObject(i));
                        if (range != null) {
                            rangeList.add(range);
                        }
                    }
                }

                return new MappedKpiFormatter(mainEvent, eventsSet, rangeList);
            }
        } catch (JSONException e) {
            EQLog.w("TimeBasedMonitoringEventEntitySerializer", e.getMessage());
        }

        return null;
    }
}
