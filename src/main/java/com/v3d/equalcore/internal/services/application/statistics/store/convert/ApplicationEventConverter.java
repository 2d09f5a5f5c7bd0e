/*
 * Turns an application KPI event into a CubeInsertionModel for the statistics cube. convert checks
 * the runtime type of the event and sends it to one of two private builders. Each builder seeds
 * CubeInsertionModel.Builder with the event's subscriber id, then fills it from either the volume
 * change or the usage change before building.
 */
package com.v3d.equalcore.internal.services.application.statistics.store.convert;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQUsagePerApplicationChanged;
import com.v3d.equalcore.internal.provider.events.EQVolumePerApplicationChanged;
import com.v3d.equalcore.internal.services.application.statistics.cube.insertion.CubeInsertionModel;

/**
 * Convert application event data to CubeInsertionModel
 */
public class ApplicationEventConverter {

    @NonNull
    public CubeInsertionModel convert(@NonNull EQKpiEventInterface applicationEvent) {
        // Volume events are checked before usage events, so an object matching both types would be
        // converted as a volume change.
        if (applicationEvent instanceof EQVolumePerApplicationChanged) {
            return fromVolumeEvent((EQVolumePerApplicationChanged) applicationEvent);
        }
        if (applicationEvent instanceof EQUsagePerApplicationChanged) {
            return fromUsageEvent((EQUsagePerApplicationChanged) applicationEvent);
        }

        // Any other event type ends here, including null, since instanceof is false for null;
        // callers must only pass the two supported types.
        throw new IllegalArgumentException("Receive an unsupported event (" + applicationEvent + ")");
    }

    @NonNull
    private CubeInsertionModel fromVolumeEvent(@NonNull final EQVolumePerApplicationChanged event) {
        return new CubeInsertionModel.Builder(event.getSubscriberId())
                .fromVolumeChange(event)
                .build();
    }

    @NonNull
    private CubeInsertionModel fromUsageEvent(@NonNull final EQUsagePerApplicationChanged event) {
        return new CubeInsertionModel.Builder(event.getSubscriberId())
                .fromUsageChange(event)
                .build();
    }
}
