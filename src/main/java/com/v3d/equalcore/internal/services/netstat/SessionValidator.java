/*
 * Decides whether a restored session can continue. It must have a slot number, its last seen net
 * state must equal the slot's current state from the provider, and its last update must be at most
 * five minutes old.
 */
package com.v3d.equalcore.internal.services.netstat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;

class SessionValidator {

    private static final String TAG = "V3D-EQ-NETSTAT-SLM";

    // Invalidate when timestamp strictly greater than 5 minutes
    private static final long MAX_TIME_FOR_RESTORE_IN_MILLIS = 1000 * 60 * 5;

    private final @NonNull KpiProviderService eventProvider;

    SessionValidator(@NonNull KpiProviderService service) {
        this.eventProvider = service;
    }

    /**
     * A null session, or one whose SIM info has no slot number, is never current.
     */
    boolean isSessionCurrent(@Nullable NetworkConnectivitySession previous){
        Integer simIndex = (previous != null) ? previous.getSimInformation().getSlotNumber() : null;

        if (simIndex == null) {
            return false;
        }

        return matchesNetworkState(previous,  eventProvider.fillKpiForSlot(simIndex, new EQRadioKpiPart()));
    }

    /**
     * Example: with the last update at 1000000 ms and now at 1300000 ms, the gap is 300000, which
     * is not above the limit, so the session is current; one millisecond later it is stale.
     */
    private boolean matchesNetworkState(@NonNull NetworkConnectivitySession previous, @NonNull EQRadioKpiPart current) {
      long now = System.currentTimeMillis();
        EQLog.v(TAG, "Will check for "+previous + " & "+current+" & "+now);
        // Check for consistency with previous <> current event
        if (previous.getLastLocationSeen().getNetState() != current.getNetState()) {
            return false;
        }
        // Check for timestamp
        return (now - previous.getLastUpdatedLocation().getTimeStamp()) <= MAX_TIME_FOR_RESTORE_IN_MILLIS;
    }
}
