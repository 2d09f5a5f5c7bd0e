/*
 * Builds a GpsProvider over the Robolectric application, with mocked kernel, permission, snapshot,
 * location and KPI service collaborators, and checks that a freshly built EQGpsKpiPart is reported
 * both as supported and as releasable by that provider.
 */
package com.v3d.equalcore.internal.provider.status.location.gps;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import android.os.Looper;

import com.v3d.abstractgls.location.AbstractLocationServices;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.CountCriteria;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GPS provider takes GPS kpi parts and releases them. */
@RunWith(RobolectricTestRunner.class)
public class GpsProviderTest {

    @Test
    public void gpsPartIsTakenAndReleased() {
        // None of the mocks is stubbed, because the test only calls the two part checks. The null
        // argument and the main looper complete the constructor's dependencies.
        GpsProvider provider = new GpsProvider(RuntimeEnvironment.getApplication(), new CountCriteria(true, 1),
                mock(KernelManager.class), mock(PermissionChecker.class), mock(KpiProviderService.SnapshotCallback.class),
                mock(AbstractLocationServices.class), mock(KpiProviderService.class), null,
                Looper.getMainLooper());
        EQGpsKpiPart part = new EQGpsKpiPart();

        assertTrue(provider.isSupported(part));
        assertTrue(provider.isReleasable(part));
    }
}
