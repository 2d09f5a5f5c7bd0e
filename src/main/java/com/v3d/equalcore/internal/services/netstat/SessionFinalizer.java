/*
 * Closes sessions that will get no more events. Each KPI is built from the session's latest
 * snapshot and dispatched, flagged as a result, through the given registry. Null sessions are
 * skipped, so lists with empty slots can be passed whole.
 */
package com.v3d.equalcore.internal.services.netstat;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.util.ArrayList;

class SessionFinalizer {

    private static final String TAG = "V3D-EQ-NETSTAT-SLM";

    /**
     * When eid is non-null, it is set as the event id of every KPI produced.
     */
    void finalizeAll(@NonNull ArrayList<NetworkConnectivitySession> sessions, @Nullable EQKpiEvents eid, @NonNull ManagerRegistry registry) {
        for (NetworkConnectivitySession session: sessions) {
            finalizeSessionWithEvent(session,eid, registry);
        }
    }

    void finalizeSession(@Nullable NetworkConnectivitySession session, @NonNull ManagerRegistry registry){
        finalizeSessionWithEvent(session, null, registry);
    }

    private void finalizeSessionWithEvent(@Nullable NetworkConnectivitySession session, @Nullable EQKpiEvents eid, @NonNull ManagerRegistry registry){
        if (session == null) {
            return;
        }

        EQLog.v(TAG, "Will finalize "+session+" with "+ eid);

        // The last updated snapshot acts as the closing snapshot, so the session time runs to the
        // last event received.
        EQKpiBase kpi = session.generateKpi(session.getLastUpdatedLocation());

        if (eid != null) {
            kpi.setEventId(eid);
        }

        Bundle b = new Bundle();
        b.putSerializable("isResult", true);

        KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, b), registry);
    }
}
