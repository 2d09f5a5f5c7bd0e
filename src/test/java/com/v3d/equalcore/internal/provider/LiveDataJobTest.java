/*
 * Drives the module through ReactHost commands that grant permissions and start the SDK. It then
 * starts the FULL kernel's provider service by hand and gives it a location setting and a GPS KPI.
 * Two device states are scripted in turn, each followed by a two-second wait, a live data query
 * and a Wi-Fi condition query. The host's output lines are filtered by their resolve prefix, and
 * each answer is checked for the values of its state.
 */
package com.v3d.equalcore.internal.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvelix.id.host.ReactHost;
import com.v3d.android.library.location.LocationInformationProviderConfiguration;
import com.v3d.android.library.location.abstracts.Mode;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import servers.Portal;

/**
 * From the app's start, the module's live data shows the device's radio, network, SIM, Wi-Fi and
 * location, for two device states one after another. The licence stays refused, so the provider
 * service is started as Kernel.start() starts it, below the gate.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDataJobTest {

    @Test
    public void liveDataFollowsTheDevice() throws Exception {
        Portal.start();
        // Output lines go into a synchronized list, which is copied before iterating, since
        // iterating a synchronized list needs its lock.
        List<String> out = Collections.synchronizedList(new ArrayList<>());
        ReactHost host = new ReactHost(RuntimeEnvironment.getApplication(), out::add);
        host.runAll(Arrays.asList("grant android.permission.READ_PHONE_STATE android.permission.ACCESS_FINE_LOCATION",
                "RNNativeEqualOneLibrary.startSDK"));
        // The provider service comes from the customer state of the FULL kernel that startSDK set
        // up.
        KpiProviderService service = KernelRegistry.getInstance().getKernel(KernelMode.FULL).getCustomerState().getProviderManager();
        service.start();
        // what applyConfiguration sets from the portal's configuration, and a KPI that asks for the location
        service.startInternal().getLocationProvider().setConfiguration(new LocationInformationProviderConfiguration(true, Mode.HIGH));
        service.startKpi(new EQGpsKpiPart());

        // Each device line sets operator code and name, network, cell as lac then cell id, signal,
        // Wi-Fi as name, address and RSSI, and location; the second state sets Wi-Fi to null, and
        // each wait 2000 lets the providers take in the state before the queries.
        host.runAll(Arrays.asList(
                "device {\"operator\": [\"20801\", \"Op One\"], \"network\": \"LTE\", \"cell\": [1234, 27439044], \"signal\": -95, \"wifi\": [\"home\", \"02:00:00:00:00:01\", -55], \"location\": [48.85, 2.35]}",
                "wait 2000", "RNNativeEqualOneLibrary.getEQLiveData", "RNNativeEqualOneLibrary.getCurrentCondition \"WIFI\"",
                "device {\"operator\": [\"20810\", \"Op Two\"], \"network\": \"NR\", \"cell\": [4321, 2345678], \"signal\": -80, \"wifi\": null, \"location\": [45.76, 4.84]}",
                "wait 2000", "RNNativeEqualOneLibrary.getEQLiveData", "RNNativeEqualOneLibrary.getCurrentCondition \"WIFI\""));
        List<String> live = new ArrayList<>(), wifi = new ArrayList<>();
        // Both queries answer with lines that start with the method name followed by resolve;
        // other output lines are skipped.
        for (String line : new ArrayList<>(out)) {
            if (line.startsWith("RNNativeEqualOneLibrary.getEQLiveData resolve")) live.add(line);
            if (line.startsWith("RNNativeEqualOneLibrary.getCurrentCondition resolve")) wifi.add(line);
        }
        // One live data answer for each state, in order, so index 0 belongs to the first state and
        // index 1 to the second.
        assertEquals(2, live.size());
        // LTE must show as NORM_4G and NR as NORM_5G; the first cell's second number shows as
        // cellId, and the second cell's first number as lac.
        for (String shown : List.of("operatorName=Op One", "networkTechnology=NORM_4G", "dataConnectionStatus=CONNECTED",
                "cellId=27439044", "servedSignal=-95", "latitude=48.85")) {
            assertTrue(shown, live.get(0).contains(shown));
        }
        for (String shown : List.of("operatorName=Op Two", "networkTechnology=NORM_5G", "lac=4321", "servedSignal=-80", "latitude=45.76")) {
            assertTrue(shown, live.get(1).contains(shown));
        }
        // The Wi-Fi answer is JSON with m-prefixed field names; in the first state the status is
        // CONNECTED and the RSSI is -55.
        assertTrue(wifi.get(0).contains("\"mStatus\":\"CONNECTED\"") && wifi.get(0).contains("\"mRssi\":-55"));
        // The null Wi-Fi of the second state reads as DISABLED rather than giving no answer.
        assertTrue(wifi.get(1).contains("\"mStatus\":\"DISABLED\""));
    }
}
