/*
 * Checks that the result manager stores only KPIs of services enabled for their mode, in the
 * kpis.db database, and returns them as unsent.
 */
package com.v3d.equalcore.internal.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.base.EQPingKpi;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.storage.KernelFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsJobTest {

    @Test
    public void kpisOfEnabledServicesAreStoredInKpisDbAndReadBack() throws Exception {
        ManagerRegistry registry = KernelFixture.initKernel().getCustomerState();
        ResultManager results = registry.getResultsManager();
        // Only PING in SSM mode is enabled, so of the two pings finalized below only the SSM one
        // should be kept.
        results.setEnabled(EQServiceMode.SSM, EQService.PING);

        Bundle params = new Bundle();
        params.putBoolean("isResult", true);
        EQPingKpi ping = new EQPingKpi(EQServiceMode.SSM);
        ping.getPingKpiPart().setPingTime(42L);
        KpiDispatcher.finalizeTask(new ResultEnvelope(ping, params), registry);
        // An OCM ping goes through the same dispatcher; the size check below expects it to be
        // dropped.
        KpiDispatcher.finalizeTask(new ResultEnvelope(new EQPingKpi(EQServiceMode.OCM), params), registry);

        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("kpis.db").exists());
        List<?> unsent = results.getUnsentKpis();
        assertEquals(1, unsent.size());
        // The ping time of 42 survives the round trip through the database.
        assertEquals(Long.valueOf(42L), ((EQPingKpi) unsent.get(0)).getPingKpiPart().getPingTime());
    }
}
