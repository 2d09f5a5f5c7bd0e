/*
 * Writes the activity type, confidence, age and recognition status as optional wrapped fields.
 * Enums are stored by position through ProtoEnums and read back by looking that position up in the
 * enum's values(), so the writer and reader must use the same enum order. A missing part gives no
 * message, and a missing message gives an empty part.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.enums.EQActivityConnectionStatus;
import com.v3d.equalcore.internal.kpi.enums.EQActivityType;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Activity;

/**
 * Converts the user activity part of a KPI to its protocol buffer message and back. The activity
 * age is the time of the activity in whole seconds; the GLS state is the status of the activity
 * recognition.
 */
public class ActivityPartPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public Activity generateProtocolBufferFromKpi(@Nullable EQActivityKpiPart part) {
        if (part == null) {
            return null;
        }
        return new Activity.Builder()
                .user_activity(ProtocolBufferWrapper.getValue(ProtoEnums.ordinal(part.getActivityType())))
                .activity_confidence(ProtocolBufferWrapper.getValue(part.getConfidence()))
                .activity_age(ProtocolBufferWrapper.getValue(part.getTimestamp() != null ? String.valueOf(part.getTimestampInSeconds()) : null))
                .gls_state(ProtocolBufferWrapper.getValue(ProtoEnums.ordinal(part.getActivityConnectionStatus())))
                .build();
    }

    /**
     * @return the part of the message; a missing message gives an empty part
     */
    @NonNull
    public EQActivityKpiPart generateKpiFromProtocolBuffer(@Nullable Activity activity) {
        EQActivityKpiPart part = new EQActivityKpiPart();
        if (activity != null) {
            part.setActivityType(ProtoEnums.fromOrdinal(ProtocolBufferWrapper.getValue(activity.user_activity), EQActivityType.values()));
            part.setConfidence(ProtocolBufferWrapper.getValue(activity.activity_confidence));
            String age = ProtocolBufferWrapper.getValue(activity.activity_age);
            // Seconds are turned back into milliseconds, so an age of "1234" becomes 1234000;
            // milliseconds below a whole second are not restored. A non-numeric age throws
            // NumberFormatException out of this method.
            part.setTimestamp(age != null ? Long.parseLong(age) * 1000 : null);
            part.setActivityConnectionStatus(ProtoEnums.fromOrdinal(ProtocolBufferWrapper.getValue(activity.gls_state), EQActivityConnectionStatus.values()));
        }
        return part;
    }
}
