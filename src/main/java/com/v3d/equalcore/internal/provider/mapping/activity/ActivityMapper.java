/*
 * Copies an activity-recognition reading into an activity KPI part, translating the library's
 * connection-status and activity-type enums into the KPI's own enums. populate is the only public
 * entry: it calls the two private converters and writes confidence and timestamp straight across.
 * The part passed in is changed in place and returned, so callers keep working on the same
 * instance.
 */
package com.v3d.equalcore.internal.provider.mapping.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.equalcore.internal.kpi.enums.EQActivityConnectionStatus;
import com.v3d.equalcore.internal.kpi.enums.EQActivityType;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;

public class ActivityMapper {

    @NonNull
    public EQActivityKpiPart populate(@NonNull EQActivityKpiPart kpi, @Nullable ActivityInformation info) {
        // A null reading leaves every field of the part as it was, and the part is still returned,
        // never null.
        if (null != info) {
            // A non-null reading must carry a non-null connection status and activity type,
            // because a switch on a null enum throws NullPointerException.
            kpi.setActivityConnectionStatus(convertConnectionStatus(info.getConnectionStatus()));
            kpi.setActivityType(convertActivityType(info.getActivityType()));
            kpi.setConfidence(info.getConfidence());
            kpi.setTimestamp(info.getTime());
        }
        return kpi;
    }

    @NonNull
    private EQActivityConnectionStatus convertConnectionStatus(@NonNull ActivityInformation.ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case SUCCESS:
                return EQActivityConnectionStatus.SUCCESS;
            case OS_DISABLED:
                return EQActivityConnectionStatus.OS_DISABLED;
            case SCENARIO_DISABLED:
                return EQActivityConnectionStatus.SCENARIO_DISABLED;
            case NOT_AVAILABLE:
                return EQActivityConnectionStatus.NOT_AVAILABLE;
            // Any connection status without a case here becomes UNKNOWN instead of failing.
            default:
                return EQActivityConnectionStatus.UNKNOWN;
        }
    }

    @NonNull
    private EQActivityType convertActivityType(@NonNull ActivityInformation.ActivityType activityType) {
        switch (activityType) {
            case IN_VEHICLE:
                return EQActivityType.IN_VEHICLE;
            // ON_BICYCLE maps to the differently named IN_BICYCLE constant.
            case ON_BICYCLE:
                return EQActivityType.IN_BICYCLE;
            case ON_FOOT:
                return EQActivityType.ON_FOOT;
            case STILL:
                return EQActivityType.STILL;
            case TILTING:
                return EQActivityType.TILTING;
            case WALKING:
                return EQActivityType.WALKING;
            case RUNNING:
                return EQActivityType.RUNNING;
            default:
                return EQActivityType.UNKNOWN;
        }
    }
}
