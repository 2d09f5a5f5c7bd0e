/*
 * Feeds the ISHO provider one handover pair whose two snapshots differ only in radio technology,
 * UMTS then LTE, and checks that an EQIshoKpi reaches the spooler. The spooler is a mock reached
 * through a chain of mocks: the provider service, its device-info registry and the registry's
 * spooler manager. That chain is how the provider finds it.
 */
package com.v3d.equalcore.internal.provider.handover;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isA;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.location.LocationInformationProvider;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.gls.activity.ActivityInformationProvider;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.TimestampMapCriteria;
import com.v3d.equalcore.internal.kpi.base.EQIshoKpi;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.observer.ConfigObservable;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.spooler.KpiSpooler;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** ISHO: a generation switch between the two snapshots of a handover pair is sent as a KPI. */
@RunWith(RobolectricTestRunner.class)
public class IshoProviderTest {

    /**
     * Every snapshot built here is on the home network in the same cell, MCC 208, MNC 1 and cell
     * id 1234, with the radio timestamp copied from the snapshot. A pair of them therefore differs
     * only in the technology passed in.
     */
    private static EQSnapshotKpi snapshot(EQNetworkType technology) {
        EQSnapshotKpi snapshot = new EQSnapshotKpi();
        snapshot.getRadioInfo().setTechnology(technology);
        snapshot.getRadioInfo().setNetState(EQNetworkStatus.HOME_NETWORK);
        snapshot.getRadioInfo().setTimestamp(snapshot.getTimeStamp());
        snapshot.getRadioInfo().setMcc(208);
        snapshot.getRadioInfo().setMnc(1);
        snapshot.getRadioInfo().setCid(1234);
        return snapshot;
    }

    @Test
    public void aSwitchFrom3gTo4gIsSpooled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The KPI builder is set up through a static init call before the provider is built. It
        // gets the shared config observable and a mocked kernel configuration.
        EQKpiBuilder.init(ConfigObservable.getInstance(), mock(KernelConfiguration.class));
        PermissionChecker permissions = mock(PermissionChecker.class);
        // Every permission check passes, so missing permissions cannot hold the provider back.
        when(permissions.arePermissionsGranted(any())).thenReturn(true);
        KpiProviderService providers = mock(KpiProviderService.class);
        ManagerRegistry registry = mock(ManagerRegistry.class);
        KpiSpooler spooler = mock(KpiSpooler.class);
        when(providers.getDeviceInfo()).thenReturn(registry);
        when(registry.getSpoolerManager()).thenReturn(spooler);
        // a GPS search of one second, then the KPI goes out without a fix
        TimestampMapCriteria config = new TimestampMapCriteria(true, false, 0, null, new HashMap<>(),
                new GpsConfiguration(GpsConfiguration.GPS_STATUS_DISABLED_SCENARIO, 1L, -1, -1, -1, false));
        IshoProvider provider = new IshoProvider(app, config, mock(KernelManager.class), permissions,
                mock(KpiProviderService.SnapshotCallback.class), mock(SimInformationWrapper.class), providers,
                new LocationClient(mock(LocationInformationProvider.class), new ActivityInformationProvider(app, null)),
                Looper.getMainLooper());
        // The provider is enabled first, so the pair is handed to an enabled provider.
        provider.onEnable();

        // The second argument of onPairReady is null here.
        provider.onPairReady(new SnapshotPair(snapshot(EQNetworkType.UMTS), snapshot(EQNetworkType.LTE)), null);

        // Waits past the one-second GPS search of the config, then runs the work posted to the
        // main looper. The verify with timeout then waits up to another second for the save.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        verify(spooler, timeout(1000)).saveKpi2(isA(EQIshoKpi.class));
    }
}
