/*
 * Boots the native module under Robolectric against the local portal and grants the phone-state
 * and fine-location permissions. It starts the SDK and asks the core for its agent version, DQA
 * id, agent details and one service's state. It then checks the resolve line that the host records
 * into out for each of these promises.
 */
package com.obdalia;

import static org.junit.Assert.assertTrue;

import com.alvelix.id.host.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.Portal;

@RunWith(RobolectricTestRunner.class)
public class AgentInformationBootTest {
    @Test
    public void agentInformationComesFromTheCore() throws Exception {
        Portal.start();
        List<String> out = new ArrayList<>();
        new ReactHost(RuntimeEnvironment.getApplication(), out::add).runAll(Arrays.asList(
                "grant android.permission.READ_PHONE_STATE android.permission.ACCESS_FINE_LOCATION",
                "RNNativeEqualOneLibrary.startSDK", "RNNativeEqualOneLibrary.getAgentVersion", "RNNativeEqualOneLibrary.getDqaId",
                "RNNativeEqualOneLibrary.getAgent", "RNNativeEqualOneLibrary.isServiceActive \"VOICE\" \"SLM\""));
        assertTrue(out.contains("RNNativeEqualOneLibrary.getAgentVersion resolve 9.7.1.10"));
        assertTrue(out.contains("RNNativeEqualOneLibrary.getDqaId resolve {dqaId=null}"));
        // Only the isLicenseActive field is matched, so other agent details can change without
        // breaking the test.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("RNNativeEqualOneLibrary.getAgent resolve {") && line.contains("\"isLicenseActive\":\"false\"")));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("RNNativeEqualOneLibrary.isServiceActive resolve {isServiceActive=")));
    }
}
