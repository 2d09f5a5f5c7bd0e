/*
 * Checks that coverage results sent through the KPI dispatcher end up counted per network
 * technology in the technology cube. A helper builds one finished coverage KPI per call and hands
 * it to KpiDispatcher.finalizeTask. The test stores three of them, two 4G and one 3G, then reads
 * the cube database directly and expects a single entry holding those counts.
 */
package com.v3d.equalcore.internal.cube.technology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SubscriptionManager;

import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.cube.EQTechnologyCounts;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.base.EQCoverageKpi;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.storage.KernelFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstantDataJobTest {

    /**
     * Builds a coverage KPI that ends on the given generation on the home network, tagged with
     * subscription 5 and a fixed position, and finalizes it as a result. Every call uses the same
     * position, so all calls feed the same cube entry.
     */
    private static void measure(ManagerRegistry registry, EQNetworkGeneration generation) {
        EQCoverageKpi kpi = new EQCoverageKpi(EQServiceMode.SLM);
        kpi.setSessionId(System.currentTimeMillis());
        kpi.setTechnologyEnd(new EQTechnologyKpiPart(generation));
        kpi.getRadioInfoEnd().setNetState(EQNetworkStatus.HOME_NETWORK);
        EQSimKpiPart sim = new EQSimKpiPart();
        sim.setSubscriptionId(5);
        kpi.setSimInfos(sim);
        EQGpsKpiPart gps = new EQGpsKpiPart();
        gps.setLatitude(48.85);
        gps.setLongitude(2.35);
        kpi.setGpsInfos(gps);
        Bundle params = new Bundle();
        params.putBoolean("isResult", true);
        KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, params), registry);
    }

    @Test
    public void theTechnologyCubeCountsTheKpisOfEachTechnology() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registers an active subscription with id 5 in slot 0, the same id that measure() sets on
        // each KPI's SIM part.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(0).buildSubscriptionInfo());
        ManagerRegistry registry = KernelFixture.initKernel().getCustomerState();

        measure(registry, EQNetworkGeneration.NORM_4G);
        measure(registry, EQNetworkGeneration.NORM_3G);
        measure(registry, EQNetworkGeneration.NORM_4G);
        // A fixed wait before reading the cube; the counts below rely on all three results being
        // stored within it.
        Thread.sleep(500);

        // What the instant-data manager's technology endpoint reads
        Map<?, EQTechnologyCounts> map = new TechnoCubeDatabase(context, "Techno")
                .getMeanTechnoMap(15, 0L, 0).getMeanTechnologyAtLatLngBound();
        // There is one entry because all three KPIs share one position.
        assertEquals(1, map.size());
        EQTechnologyCounts counts = map.values().iterator().next();
        assertEquals(2, counts.getTotal4G());
        assertEquals(1, counts.getTotal3G());
    }
}
