/*
 * Enables a radio provider on one SIM slot and checks that it then accepts a radio event part for
 * that slot. Only the application, the screen-on criteria and the permission checker are real; the
 * SIM list, the telephony proxy and the other services are Mockito mocks.
 */
package com.v3d.equalcore.internal.provider.radio;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.ScreenOnCriteria;
import com.v3d.equalcore.internal.kpi.part.EQRadioEventKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.state.CellIdExtractorHolder;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.storage.cube.SdkCubeDatabase;
import com.v3d.equalcore.internal.utils.OptionalValue;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.utils.telephony.proxy.TelephonyProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

/** The radio provider starts a collector per SIM slot and registers radio events on it. */
@RunWith(RobolectricTestRunner.class)
public class RadioProviderTest {

    @Test
    public void enabledProviderRegistersARadioEventOnTheSimSlot() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission checker is real and reads the application's grants, so coarse location
        // and phone state are granted through the Robolectric shadow.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        SimInformationWrapper sims = mock(SimInformationWrapper.class);
        // A single SIM identifier, whose slot 0 is the slot passed to isValidForCell below.
        when(sims.getSimIdentifiers()).thenReturn(Collections.singletonList(new SimIdentifier(0, 1)));
        TelephonyProxy telephony = mock(TelephonyProxy.class);
        // Every service-state request gets an empty OptionalValue, so the provider runs without a
        // service state.
        when(telephony.getServiceState(any())).thenReturn(new OptionalValue<>());
        RadioProvider provider = new RadioProvider(app, new ScreenOnCriteria(true), mock(KernelManager.class),
                new PermissionChecker(app), mock(KpiProviderService.SnapshotCallback.class), sims,
                mock(KpiProviderService.class), null, Looper.getMainLooper(), telephony,
                mock(CellIdExtractorHolder.class), mock(SdkCubeDatabase.class));

        provider.onEnable();

        // After onEnable, isValidForCell holds for slot 0 with an empty event part.
        assertTrue(provider.isValidForCell(0, new EQRadioEventKpiPart()));
        // Disabling at the end stops what onEnable started.
        provider.onDisable();
    }
}
