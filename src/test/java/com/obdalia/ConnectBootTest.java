/*
 * Starts the SDK against the local portal with the phone-state and fine-location permissions
 * granted. It then checks that the module connects, that its status names the missing DQA id, and
 * that the portal saw the licence request.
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
public class ConnectBootTest {
    @Test
    public void startSdkConnectsToTheSdkServiceAndTheLicenceIsRefused() throws Exception {
        Portal.start();
        List<String> out = new ArrayList<>();
        ReactHost host = new ReactHost(RuntimeEnvironment.getApplication(), out::add);
        host.runAll(Arrays.asList(
                "grant android.permission.READ_PHONE_STATE android.permission.ACCESS_FINE_LOCATION",
                "RNNativeEqualOneLibrary.startSDK", "RNNativeEqualOneLibrary.checkSdkStatus"));
        assertTrue(out.contains("RNNativeEqualOneLibrary.startSDK resolve {isConnected=true}"));
        // no DQA id: the portal refused the licence request
        assertTrue(out.contains("RNNativeEqualOneLibrary.checkSdkStatus resolve {status=DQA_ID_MISSING}"));
        // the licence request runs on the kernel's thread
        String request = "portal received /ws/6/customer [folder, manufacturer, model, os, osVersion]";
        // Waits for the portal's log line in 100 ms rounds, up to 100 rounds or about ten seconds,
        // and runs a module call in each round.
        for (int i = 0; i < 100 && !out.contains(request); i++) {
            Thread.sleep(100);
            host.run("RNNativeEqualOneLibrary.isSdkConnected");
        }
        assertTrue(out.contains(request));
    }
}
