/*
 * Entry point for a run under Robolectric. It reads the calls-file path from the calls system
 * property, starts the local test servers, and builds a ReactHost on the Robolectric application
 * that prints to standard out. It then hands the host every line of the file, in file order.
 */
package com.alvelix.id.host;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

import com.v3d.testservers.TestServers;

import servers.Portal;
import servers.RewardsBackend;

/**
 * Starts the app under Robolectric and runs the calls file named by -Dcalls=FILE:
 * {@code mvn -q test -Dtest=AppStart -Dcalls=examples/calls.txt}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        // Without the property, the test prints a hint and passes instead of failing.
        if (calls == null) {
            System.out.println("name a calls file with -Dcalls=FILE");
            return;
        }
        RewardsBackend.start();
        TestServers.start();
        Portal.start();
        ReactHost host = new ReactHost(RuntimeEnvironment.getApplication(), System.out::println);
        host.runAll(Files.readAllLines(Paths.get(calls)));
    }
}
