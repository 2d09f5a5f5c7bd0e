/*
 * Drives the module's client jobs from a cold start, then follows the core connection through its
 * states. A ReactHost runs module calls and appends each echoed call and its result to out, which
 * the assertions search. state() registers a fresh callback on the ServiceConnector singleton and
 * drains the main looper, so it reports what a newcomer hears at that moment. The steps depend on
 * running in order: a start refused without location, a started SDK, the recorded
 * background-location grant, the core's broadcasts, process death, a refused rebind, and a stopped
 * kernel.
 */
package com.obdalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alvelix.id.host.ReactHost;
import com.v3d.equalcore.connection.ServiceConnector;
import com.v3d.equalcore.external.bootstrap.EQConnectionCallbacks;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.Portal;

/** The module's client jobs from the app's start, and the states of its connection to the core. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsBootTest {
    private static final String M = "RNNativeEqualOneLibrary.";
    private static final String BACKGROUND = "android.permission.ACCESS_BACKGROUND_LOCATION";

    /** The states a callback added now hears: "connected" or the disconnect reason. */
    private static String state() {
        List<String> heard = new ArrayList<>();
        ServiceConnector.getInstance().addCallback(new EQConnectionCallbacks() {
            public void onConnected() { heard.add("connected"); }
            public void onDisconnected(int reason) { heard.add("disconnected " + reason); }
        });
        // Draining the main looper runs any callback posted there before the list is read; if
        // nothing was heard the result is [].
        shadowOf(Looper.getMainLooper()).idle();
        return heard.toString();
    }

    @Test
    public void clientJobsAndConnectionStates() throws Exception {
        Portal.start();
        Application app = RuntimeEnvironment.getApplication();
        List<String> out = new ArrayList<>();
        ReactHost host = new ReactHost(app, out::add);
        // location refused: the SDK is not started
        host.runAll(Arrays.asList("grant android.permission.READ_PHONE_STATE", M + "startSDK"));
        assertTrue(out.contains(M + "startSDK resolve {isConnected=false, errorMessage=please grant all permission}"));

        host.runAll(Arrays.asList("grant android.permission.ACCESS_FINE_LOCATION", M + "startSDK",
                M + "enableSdk false", M + "isSdkEnabled", M + "enableSdk true", M + "isSdkEnabled",
                M + "getConstants", M + "show \"hello\" 0", M + "getCurrentCondition \"BATTERY\""));
        assertTrue(out.contains(M + "startSDK resolve {isConnected=true}"));
        // isSdkEnabled must read false after enableSdk false and true only later, following the
        // call order.
        assertTrue(out.indexOf(M + "isSdkEnabled resolve {enabled=false}") < out.indexOf(M + "isSdkEnabled resolve {enabled=true}"));
        assertTrue(out.contains(M + "getConstants -> {SHORT=0, LONG=1}"));
        assertTrue(out.contains("toast  version name: 120.0.6099.230 version code: 609923000"));
        assertTrue(out.stream().anyMatch(line -> line.startsWith(M + "getCurrentCondition resolve {getBattery=") && line.contains("\"mBatteryLevel\":80")));

        // the user grants background location in the settings: the core's permission manager records it
        shadowOf(app).grantPermissions(BACKGROUND);
        String key = "com.v3d.equalcore.internal.permission." + BACKGROUND;
        // The Robolectric grant alone has not reached the core's permission store, so the flag
        // starts unset.
        assertFalse(app.getSharedPreferences("com.v3d.eqcore.PERMISSIONS", 0).getBoolean(key, false));
        // (the module asks only while connected, and the kernel may be restarting after the licence answer)
        for (int i = 0; i < 50 && !app.getSharedPreferences("com.v3d.eqcore.PERMISSIONS", 0).getBoolean(key, false); i++) {
            // Each round asks the module again, then sleeps 100 ms, for at most 50 rounds or about
            // five seconds.
            host.run(M + "onPermissionChanged");
            Thread.sleep(100);
        }
        assertTrue(app.getSharedPreferences("com.v3d.eqcore.PERMISSIONS", 0).getBoolean(key, false));

        // the core's broadcasts reach the app's receiver, which connects and reads them
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("persmission").isEmpty(); i++) {
            Thread.sleep(100);
            host.run(M + "isSdkConnected");
        }
        assertTrue(out.stream().anyMatch(line -> line.startsWith("broadcast com.v3d.equalone.") && line.endsWith(" to com.obdalia.SDKBroadcastReceiver")));
        assertFalse(ShadowLog.getLogsForTag("persmission").isEmpty());

        // connected; the core's process dies: the callbacks hear it and the client binds again
        assertEquals("[connected]", state());
        // The bound connections are copied first, because a disconnect can make the client bind
        // again and change the shadow's list while it is being walked.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            // Only the core's connections, picked by class-name prefix, are told of the death.
            if (connection.getClass().getName().startsWith("com.v3d.equalcore")) {
                connection.onServiceDisconnected(new ComponentName(app, "com.v3d.equalcore.inpc.server.EQualOneService"));
            }
        }
        assertFalse(ServiceConnector.getInstance().isConnected());
        // A callback added right after the death hears reason 1; one added after the looper has
        // run again hears the completed rebind.
        assertEquals("[disconnected 1]", state());
        assertEquals("[connected]", state());
        host.run(M + "isSdkConnected");
        // The host echoes each call as "> " plus its name, so the line right after the last echo
        // is that call's result.
        assertEquals(M + "isSdkConnected resolve {connected=true}", out.get(out.lastIndexOf("> " + M + "isSdkConnected") + 1));

        // it dies again and the system refuses to bind the core: the callbacks hear it, and once the
        // system allows it, the user's next start connects
        shadowOf(app).declareActionUnbindable("CORE_API");
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            if (connection.getClass().getName().startsWith("com.v3d.equalcore")) {
                connection.onServiceDisconnected(new ComponentName(app, "com.v3d.equalcore.inpc.server.EQualOneService"));
            }
        }
        assertEquals("[disconnected 1]", state());
        // Once binding is allowed again, startSDK is what brings the connection back.
        shadowOf(InstrumentationRegistry.getInstrumentation()).getUnbindableActions().clear();
        host.run(M + "startSDK");
        assertEquals("[connected]", state());

        // the core stops
        EQKernelApi.stopWithEvent(EQKpiEvents.DQA_STOPPED_OR_KILLED);
        // Stopping the kernel reaches the callbacks asynchronously, so state is polled every 100
        // ms for up to five seconds until it leaves connected.
        for (int i = 0; i < 50 && state().equals("[connected]"); i++) {
            Thread.sleep(100);
        }
        assertEquals("[disconnected 1]", state());
    }
}
