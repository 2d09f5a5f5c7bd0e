/*
 * Checks the application statistics pieces separately. BucketAggregator merges hourly cube rows
 * into longer buckets, BucketSplitter cuts volume inputs along time slices, and AppInfoMerger
 * groups packages that share a uid. RoamingTrigger reports roaming changes per SIM, and a START
 * then STOP of ApplicationStatisticsActionExecutor clears the consolidation mark and resets the
 * providers. Each test builds its inputs directly and asserts on the returned values.
 */
package com.v3d.equalcore.internal.services.application.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQRadioNetstatChanged;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.RoamingTrigger;
import com.v3d.equalcore.internal.provider.impl.applications.volume.appinfo.AppInfoMerger;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.BucketSplitter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.TimeInterval;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.services.application.statistics.cube.read.ApplicationStatisticsCubeModel;
import com.v3d.equalcore.internal.services.application.statistics.prefs.StatisticsPreferences;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Application volume buckets: which hourly rows merge and how their volumes add up. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationVolumeBucketsTest {

    /**
     * Builds a one-hour row, from begin to begin plus 3,600,000 ms, for "com.app". The download
     * value fills two volume fields and, doubled, a third. The percentile arrays are fixed at {1,
     * 2} and {0, 1}, so merging two rows gives predictable sums.
     */
    private static ApplicationStatisticsCubeModel bucket(EQNetworkGeneration network, long begin, long download, double maxDownload) {
        return new ApplicationStatisticsCubeModel(0, "com.app", "App", "1.0", 0, network, begin, begin + 3_600_000L,
                "sub", 1, download, 1, download, 1, 10, 1, new int[]{1, 0}, 5, 5, 2 * download, 2,
                0, 0, maxDownload, 1, new int[]{1, 2}, new int[]{0, 1});
    }

    @Test
    public void sameAppAndNetworkMergeIntoADailyBucketOtherNetworksStayApart() {
        List<ApplicationStatisticsCubeModel> hours = Arrays.asList(
                bucket(EQNetworkGeneration.NORM_4G, 1_700_000_000_000L, 100, 5.0),
                bucket(EQNetworkGeneration.NORM_4G, 1_700_003_600_000L, 300, 9.0),
                bucket(EQNetworkGeneration.WIFI, 1_700_003_600_000L, 50, 1.0));

        // Uses an 86400-second bucket. The two NORM_4G hours share the app and network and merge,
        // while the WIFI hour stays separate.
        List<ApplicationStatisticsCubeModel> days = new BucketAggregator(86400).aggregate(hours);
        assertEquals(2, days.size());
        // The test does not rely on the order of the merged rows, so it picks the NORM_4G row by
        // its network.
        ApplicationStatisticsCubeModel lte = days.get(0).getTechnologyNetwork() == EQNetworkGeneration.NORM_4G ? days.get(0) : days.get(1);
        // The total is the sum of the doubled download fields: 2 × 100 + 2 × 300 = 800.
        assertEquals(800, lte.getTotalDownloadVolume());
        // Background download volume adds the plain values, 100 + 300 = 400, while maximum
        // throughput keeps the larger of 5.0 and 9.0.
        assertEquals(400, lte.getDownloadVolumeInBackground());
        assertEquals(9.0, lte.getDownloadMaximumThroughput(), 0);
        assertEquals(2, lte.getLaunches());
        // Percentile arrays add element by element: {1, 2} + {1, 2} = {2, 4}.
        assertArrayEquals(new int[]{2, 4}, lte.getDownloadPercentile());

        // hourly buckets are sent as they are
        assertEquals(3, new BucketAggregator(3600).aggregate(hours).size());
    }

    @Test
    public void aBucketInsideAnHourlySliceKeepsItsVolume() {
        List<ApplicationVolumeInput> inputs = new ArrayList<>(Collections.singletonList(new ApplicationVolumeInput(3, "com.app", "1.0",
                "App", 0, 1, EQNetworkGeneration.NORM_4G, 4_500_000L, 6_300_000L, 1000, 200, true, true, "sub", 1)));

        // The input runs from 4,500,000 to 6,300,000 ms and lies wholly inside the slice from
        // 3,600,000 to 7,200,000 ms. It comes back as one piece with its 1000 downloaded and 200
        // uploaded bytes unchanged.
        List<ApplicationVolumeInput> split = BucketSplitter.splitBuckets(inputs, new TimeInterval(4_500_000L, 6_300_000L),
                Collections.singletonList(new TimeInterval(3_600_000L, 7_200_000L)));
        assertEquals(1, split.size());
        assertEquals(1000, split.get(0).getDownloadedBytes());
        assertEquals(200, split.get(0).getUploadedBytes());
    }

    @Test
    public void packagesSharingAUidAreGrouped() {
        ArrayList<ApplicationInfo> apps = new ArrayList<>(Arrays.asList(
                new ApplicationInfo(10100, "com.vendor.maps", "Maps", "1"),
                new ApplicationInfo(10100, "com.vendor.mail", "Mail", "1")));

        // Both packages use uid 10100 and merge into one entry, named after their common package
        // prefix with a wildcard and labelled as a group.
        ApplicationInfo merged = new AppInfoMerger().mergeByUid(apps).get(10100);
        assertEquals("com.vendor.*", merged.getPackageName());
        assertEquals("Group ID: com.vendor", merged.getApplicationName());
    }

    @Test
    public void roamingIsTrackedPerSim() {
        List<String> changes = new ArrayList<>();
        RoamingTrigger trigger = new RoamingTrigger(mock(KpiProviderService.class),
                (roaming, sim) -> changes.add(sim.getSlotIndex() + ":" + roaming));
        // Two SIMs: slot 0, which becomes roaming, and slot 1, which stays on its home network.
        SimIdentifier abroad = new SimIdentifier(0, 1), home = new SimIdentifier(1, 2);

        // Slot 0 moves from home to roaming. This is the only event that changes a SIM's state.
        trigger.onKpiEvent(EQKpiEvents.RADIO_NETSTAT_CHANGED, 0, false,
                new EQRadioNetstatChanged(EQNetworkStatus.HOME_NETWORK, EQNetworkStatus.ROAMING, abroad), null);
        // Slot 1 stays home, and slot 0 then reports roaming again. Neither event changes state,
        // so exactly one change, "0:true", is recorded.
        trigger.onKpiEvent(EQKpiEvents.RADIO_NETSTAT_CHANGED, 0, false,
                new EQRadioNetstatChanged(EQNetworkStatus.HOME_NETWORK, EQNetworkStatus.HOME_NETWORK, home), null);
        trigger.onKpiEvent(EQKpiEvents.RADIO_NETSTAT_CHANGED, 0, false,
                new EQRadioNetstatChanged(EQNetworkStatus.ROAMING, EQNetworkStatus.ROAMING, abroad), null);
        assertEquals(Collections.singletonList("0:true"), changes);
    }

    @Test
    public void stopInTheHourOfStartClearsTheMarkAndResetsTheProviders() throws Exception {
        KpiProviderService providers = mock(KpiProviderService.class);
        TaskExecutor tasks = new TaskExecutor();
        ApplicationStatisticsActionExecutor executor = new ApplicationStatisticsActionExecutor(RuntimeEnvironment.getApplication(),
                tasks, new CallConfig(), providers, mock(BucketListener.class));
        // Each get() waits for its action to finish, so STOP runs after START has completed.
        executor.execute(ApplicationStatisticsActionExecutor.Action.START, null).get();
        executor.execute(ApplicationStatisticsActionExecutor.Action.STOP, null).get();
        tasks.shutdown();

        // -1 is the value the cleared consolidation mark reads back as.
        assertEquals(-1L, new StatisticsPreferences(RuntimeEnvironment.getApplication()).getLastConsolidation());
        verify(providers).resetProvider("18_APP-STATS-VOL-PROVIDER");
        verify(providers).resetProvider("19_APP-STATS-USAGE-PROVIDER");
    }
}
