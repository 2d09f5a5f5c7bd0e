/*
 * Checks how SIM data is bound to a slot at four levels. These are the agent's current conditions
 * from a started kernel, the SIM state provider, the mapper that turns SIM information into a KPI
 * part, and the SIM KPI provider after it is disabled. Each test builds its own objects; the first
 * uses helpers of ProviderServiceJobsTest.
 */
package com.v3d.equalcore.internal.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;

import android.app.Application;
import android.os.Looper;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.radio.sim.SimInformation;
import com.v3d.android.library.radio.sim.SimInformationExtended;
import com.v3d.android.library.radio.sim.SimStatus;
import com.v3d.equalcore.external.manager.result.data.full.EQLiveData;
import com.v3d.equalcore.external.manager.result.enums.EQLiveDataEnum;
import com.v3d.equalcore.internal.agent.AgentInformation;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.PowerSaveCriteria;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.prefs.PreferencesStore;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.impl.sim.SimKpiProvider;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.SimStateProvider;
import com.v3d.equalcore.internal.provider.sim.SimKpiMapper;
import com.v3d.equalcore.internal.settings2.OverloadedKpiSettings;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** SIM slots: a slot is served from its own subscription, an empty slot leaves the part unfilled. */
@RunWith(RobolectricTestRunner.class)
public class ProviderSimSlotRulesTest {

    @Test
    public void conditionsOfASlotComeFromItsSim() {
        Application app = RuntimeEnvironment.getApplication();
        // The device is set up with the operator code "20801". Its first three digits are the MCC
        // 208 that slot 0 must report.
        ProviderServiceJobsTest.setDevice(app, "Op One", "20801", true, -95, "home", 48.85, 80);
        // The agent info manager comes from the kernel that ProviderServiceJobsTest.startKernel
        // starts, so the conditions come through the whole kernel.
        AgentInformation agent = ProviderServiceJobsTest.startKernel().getAgentInfoManager();

        EQLiveData slot0 = agent.getCurrentConditions(0, EQLiveDataEnum.SIM);
        assertEquals(Integer.valueOf(208), ((EQSimKpiPart) slot0.getSim()).getMcc());
        // Slot 0 is filled from the device's only SIM, and its part keeps slot number 0.
        assertEquals(Integer.valueOf(0), ((EQSimKpiPart) slot0.getSim()).getSlotNumber());

        EQLiveData slot1 = agent.getCurrentConditions(1, EQLiveDataEnum.SIM);
        // Slot 1 has no SIM, so its part stays without an MCC instead of taking slot 0's values.
        assertNull(((EQSimKpiPart) slot1.getSim()).getMcc());
        // the list of SIMs is the device's whatever the slot asked
        assertEquals(1, slot1.getSims().size());
    }

    @Test
    public void theDefaultSubscriptionIsReadFromTheDefaultManager() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // no manager of its own for the SIM, whose subscription 2 is the default one
        SimTelephony sim = new SimTelephony(telephony, null, new SimIdentifier(0, 2), 2);

        // readSimState still returns a state for a SimTelephony with no manager of its own,
        // reading it through the telephony manager passed first.
        assertNotNull(new SimStateProvider().readSimState(sim));
    }

    @Test
    public void simWithoutOperatorCodesYetIsFilledWithoutMccAndMnc() {
        SimInformationExtended sim = new SimInformationExtended(new SimInformation(1, 0, "", ""),
                SimStatus.READY, "Op One", null, null, true, true, true);

        // The mapper's settings are a bare Mockito mock, so any setting it reads comes back as the
        // mock's default.
        EQSimKpiPart part = new SimKpiMapper(mock(OverloadedKpiSettings.class)).fillKpi(new EQSimKpiPart(), sim);

        assertNull(part.getMcc());
        assertNull(part.getMnc());
        // The slot number is still filled while MCC and MNC stay null.
        assertEquals(Integer.valueOf(0), part.getSlotNumber());
    }

    @Test
    public void simProviderFillsASlotWithoutMonitorBlank() {
        // Apart from the application, the power-save criteria, an anonymous filter with no entries
        // and the main looper, every collaborator is a Mockito mock or null.
        SimKpiProvider provider = new SimKpiProvider(RuntimeEnvironment.getApplication(), new PowerSaveCriteria(true),
                mock(KernelManager.class), mock(PermissionChecker.class), mock(KpiProviderService.SnapshotCallback.class),
                mock(SimInformationWrapper.class), mock(PreferencesStore.class), mock(ManagerRegistry.class),
                new KpiAnonymousFilter(false, Collections.emptyList()), mock(KpiProviderService.class), null, Looper.getMainLooper());
        // The provider is disabled before transformKpi, so slot 1 is transformed with no running
        // monitor.
        provider.onDisable();

        EQSimKpiPart part = (EQSimKpiPart) provider.transformKpi(1, new EQSimKpiPart());

        // The part comes back with no MCC rather than an error.
        assertNull(part.getMcc());
    }
}
