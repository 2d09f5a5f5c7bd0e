/*
 * Chooses between the group serializer and the event serializer for a time-based monitoring event.
 * When writing, the choice comes from the type of the KPI formatter; when reading, it comes from
 * the stored JSON entry. Both paths create a new serializer per call and return null when neither
 * applies.
 */
package com.v3d.equalcore.internal.tasks.config.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.kpi.format.rule.MappedKpiFormatter;
import com.v3d.equalcore.internal.kpi.format.rule.SimpleKpiFormatter;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.TimeBasedMonitoringEntitySerializer;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.TimeBasedMonitoringEventSerializer;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.TimeBasedMonitoringGroupSerializer;

import org.json.JSONObject;

/**
 * Picks the serializer of a time-based monitoring event's configuration: a formatter with value
 * groups ("group_list") or a plain one with sub events.
 */
public class TimeBasedMonitoringSerializerFactory {

    @Nullable
    public TimeBasedMonitoringEntitySerializer forFormatter(@Nullable KpiFormatter formatter) {
        if (formatter instanceof MappedKpiFormatter) {
            return new TimeBasedMonitoringGroupSerializer();
        }
        if (formatter instanceof SimpleKpiFormatter) {
            return new TimeBasedMonitoringEventSerializer();
        }
        // Also reached for a null formatter, since instanceof is false for null.
        return null;
    }

    /**
     * @param eventEntry an entry written by TimeBasedMonitoringMapSerializer: no
     *                   "event_configuration" means no serializer
     */
    @Nullable
    public TimeBasedMonitoringEntitySerializer forJson(@NonNull JSONObject eventEntry) {
        JSONObject configuration = eventEntry.optJSONObject("event_configuration");
        if (configuration == null) {
            return null;
        }
        // Only the presence of "group_list" is tested, so a configuration that has the key, even
        // with an empty value, is read by the group serializer.
        return configuration.has("group_list") ? new TimeBasedMonitoringGroupSerializer() : new TimeBasedMonitoringEventSerializer();
    }
}
