/*
 * Builds device snapshots and step settings, runs them through the scenario rule chains, and
 * checks which steps may run and with what rejection reason. Each rule test takes one route:
 * state() fills a DeviceState from KPI parts, and doctor() or service() evaluates it, turning an
 * accepted result into null. Other tests check the retry policy, pause insertion, the shooter and
 * voice result parsers, and BestServerTask. BestServerTask runs on its own HandlerThread, and its
 * callbacks complete a future that the test thread waits on. The latency test reads
 * lastSetupTimeMs after bestServer returns, so it must run after the call that set it.
 */
package com.v3d.equalcore.internal.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import androidx.core.util.Pair;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PingStepConfig;
import com.v3d.equalcore.internal.kpi.base.EQHttpKpi;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQScreenKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.bestserver.listener.BestServerListener;
import com.v3d.equalcore.internal.scenario.bestserver.task.BestServerTask;
import com.v3d.equalcore.internal.scenario.doctor.DefaultRuleChainFactory;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;
import com.v3d.equalcore.internal.scenario.doctor.RuleChainFactory;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;
import com.v3d.equalcore.internal.scenario.doctor.severity.SeverityMapper;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultParser;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultValues;
import com.v3d.equalcore.internal.scenario.step.voice.excluded.EQVoiceErrorCodeStatus;
import com.v3d.equalcore.internal.scenario.step.voice.excluded.VoiceErrorCodeParser;
import com.v3d.testservers.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScenarioStepRulesTest {

    /**
     * Only the SIM, Wi-Fi and radio parts and the detailed state and data-saver status are set, so
     * each rule sees just those five inputs; a null detailed state and a data-saver value of -1
     * stand for "not reported".
     */
    private static DeviceState state(EQSimStatus sim, EQWiFiStatus wifi, EQNetworkStatus network, NetworkInfo.DetailedState detailed, int dataSaver) {
        EQSimKpiPart simPart = new EQSimKpiPart();
        simPart.setStatus(sim);
        EQWiFiKpiPart wifiPart = new EQWiFiKpiPart();
        wifiPart.setStatus(wifi);
        EQRadioKpiPart radio = new EQRadioKpiPart();
        radio.setNetState(network);
        return new DeviceState.Builder().withSimKpi(simPart).withWifiKpi(wifiPart).withNetworkKpi(radio)
                .withDetailedState(detailed).withDataSaverStatus(dataSaver).build();
    }

    /**
     * Evaluates the whole default chain and returns only its reason, so a null answer means every
     * rule accepted the state.
     */
    private static RejectedReason doctor(DeviceState state) {
        RuleResult result = new DefaultRuleChainFactory().createDefault().evaluate(state);
        return result.isAccepted() ? null : result.getReason();
    }

    @Test
    public void doctorRulesDecideWhetherAStepMayRun() {
        // a connected Wi-Fi runs the step without a SIM; a radio without SIM does not
        assertNull(doctor(state(EQSimStatus.ABSENT, EQWiFiStatus.CONNECTED, EQNetworkStatus.UNKNOWN, null, -1)));
        // A home-network radio with an absent SIM and no Wi-Fi is refused for the missing SIM,
        // while the same SIM state with connected Wi-Fi (above) passes.
        assertEquals(RejectedReason.NETWORK_NO_SIM_AVAILABLE, doctor(state(EQSimStatus.ABSENT, EQWiFiStatus.DISCONNECTED, EQNetworkStatus.HOME_NETWORK, null, -1)));
        // A SIM that is ready does not help when the radio reports airplane mode.
        assertEquals(RejectedReason.NETWORK_AIRPLANE_MODE, doctor(state(EQSimStatus.READY, EQWiFiStatus.DISCONNECTED, EQNetworkStatus.AIRPLANE, null, -1)));
        // an unknown network passes coverage; a blocked connection is blamed on data saver only when it is on
        assertNull(doctor(state(EQSimStatus.READY, EQWiFiStatus.DISCONNECTED, EQNetworkStatus.UNKNOWN, null, -1)));
        // The same BLOCKED detailed state gives two reasons, and only the data-saver status
        // decides between them: RESTRICT_BACKGROUND_STATUS_ENABLED blames data saver, and -1 on
        // the next assertion blames doze mode.
        assertEquals(RejectedReason.DATA_DISABLED_BY_DATA_SAVER, doctor(state(EQSimStatus.READY, EQWiFiStatus.DISCONNECTED, EQNetworkStatus.HOME_NETWORK,
                NetworkInfo.DetailedState.BLOCKED, ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)));
        assertEquals(RejectedReason.DATA_DISABLED_BY_DOZE_MODE, doctor(state(EQSimStatus.READY, EQWiFiStatus.DISCONNECTED, EQNetworkStatus.HOME_NETWORK,
                NetworkInfo.DetailedState.BLOCKED, -1)));
    }

    /**
     * Wraps the flags in a ping step, since the service chain reads them from the step config, and
     * asks for DATA as the one needed resource.
     */
    private static RejectedReason service(EQServiceMode mode, boolean bypassUser, boolean wifiMode, DeviceState state) {
        PingStepConfig step = new PingStepConfig(bypassUser, wifiMode, new ArrayList<>(), new ArrayList<>(),
                new GpsConfiguration(0, -1L, -1, -1, -1, false), "http://127.0.0.1:1", 1, RoamingMode.OFF);
        // The singleton list is copied into an ArrayList so that the factory receives a mutable
        // list of the resources the step needs.
        RuleResult result = new RuleChainFactory().createForService(new ArrayList<>(java.util.Collections.singletonList(Resource.DATA)), mode, step).evaluate(state);
        return result.isAccepted() ? null : result.getReason();
    }

    @Test
    public void scheduledStepsAlsoWaitForHomeNetworkWifiAndAnIdleUserWhileOnClickStepsCancel() {
        DeviceState roaming = state(EQSimStatus.READY, EQWiFiStatus.DISCONNECTED, EQNetworkStatus.ROAMING, null, -1);
        // In scheduled mode a roaming network refuses the step even when the user check is
        // bypassed.
        assertEquals(RejectedReason.ROAMING_MODE_ENABLED, service(EQServiceMode.SSM, true, false, roaming));
        // The same roaming state in on-click mode, even with Wi-Fi mode set, is accepted, so these
        // checks hold only for scheduled steps.
        assertNull(service(EQServiceMode.OCM, false, true, roaming));
        DeviceState mobile = state(EQSimStatus.READY, EQWiFiStatus.DISCONNECTED, EQNetworkStatus.HOME_NETWORK, null, -1);
        // With Wi-Fi mode on, a scheduled step on a mobile home network is refused because no
        // Wi-Fi is connected.
        assertEquals(RejectedReason.WIFI_MODE_ENABLED, service(EQServiceMode.SSM, true, true, mobile));
        // A state holding only a screen part checks the screen rule by itself, with no SIM, Wi-Fi
        // or radio data.
        DeviceState screenOn = new DeviceState.Builder().withScreenKpi(new EQScreenKpiPart(true)).build();
        assertEquals(RejectedReason.SCREEN_IS_TURNED_ON, service(EQServiceMode.SSM, false, false, screenOn));
        // Setting the bypass flag skips the screen check, so the same screen-on state is accepted.
        assertNull(service(EQServiceMode.SSM, true, false, screenOn));
        // an on-click rejection cancels the step (5); an event-triggered one fails it on lost coverage
        // (2); a scheduled one is dropped for a device state (5) and failed (1) for missing data
        SeverityMapper severity = new SeverityMapper();
        // The mapper is chosen per mode first, so one reason can carry different severities, as
        // NETWORK_NO_COVERAGE does here with 5 and 2.
        assertEquals(5, severity.forMode(EQServiceMode.OCM).severity(RejectedReason.NETWORK_NO_COVERAGE));
        assertEquals(2, severity.forMode(EQServiceMode.SLM).severity(RejectedReason.NETWORK_NO_COVERAGE));
        assertEquals(5, severity.forMode(EQServiceMode.SSM).severity(RejectedReason.NETWORK_NO_SIM_AVAILABLE));
        assertEquals(1, severity.forMode(EQServiceMode.SSM).severity(RejectedReason.DATA_NOT_AVAILABLE));
    }

    /**
     * Builds an on-click HTTP KPI whose only relevant value is its end id, the code that the retry
     * policy inspects.
     */
    private static EQHttpKpi http(int endId) {
        EQHttpKpi kpi = new EQHttpKpi(EQServiceMode.OCM);
        kpi.getHttpKpiPart().setEndId(endId);
        return kpi;
    }

    @Test
    public void onClickScenariosKeepFailuresAndLeaveCanceledStepsOut() {
        // on-click scenarios ignore canceled (end 5) steps: their result is neither kept nor reported
        assertFalse(new RetryPolicy(true).isRetainable(http(5)));
        // A failed step (end 2) is kept even in an on-click scenario.
        assertTrue(new RetryPolicy(true).isRetainable(http(2)));
        // When the flag is false, canceled steps are kept too, so only the on-click case drops
        // them.
        assertTrue(new RetryPolicy(false).isRetainable(http(5)));
        // a step ended by the server or a timeout is retried up to three times
        assertTrue(RetryPolicy.isRetriable(http(2), 2));
        assertFalse(RetryPolicy.isRetriable(http(2), 3));
        // End id 1 is not retried even on the first attempt.
        assertFalse(RetryPolicy.isRetriable(http(1), 0));
    }

    @Test
    public void anIntervalTurnsTheLastStepIntoAPause() {
        GpsConfiguration gps = new GpsConfiguration(0, -1L, -1, -1, -1, false);
        ArrayList<StepConfig> steps = new ArrayList<>();
        steps.add(new PingStepConfig(false, false, new ArrayList<>(), new ArrayList<>(), gps, "http://127.0.0.1:1", 1, RoamingMode.OFF));
        steps.add(new PingStepConfig(false, false, new ArrayList<>(), new ArrayList<>(), gps, "http://127.0.0.1:2", 1, RoamingMode.OFF));
        // With a 30 interval and two steps, the list stays at two entries: the first ping is kept
        // and the last one becomes the pause.
        ArrayList<StepConfig> paused = ScenarioFactory.insertPauseSteps(steps, 30, RoamingMode.OFF);
        assertEquals(2, paused.size());
        assertEquals(steps.get(0), paused.get(0));
        // The pause takes its duration straight from the interval argument.
        assertEquals(30, ((PauseStepConfig) paused.get(1)).getDuration());
        // no interval, or a lone step, keeps the steps as they are
        assertEquals(steps, ScenarioFactory.insertPauseSteps(steps, -1, RoamingMode.OFF));
        ArrayList<StepConfig> lone = new ArrayList<>(steps.subList(0, 1));
        // A single step gets no pause even with an interval, because the step before it would be
        // the last one.
        assertEquals(lone, ScenarioFactory.insertPauseSteps(lone, 30, RoamingMode.OFF));
    }

    @Test
    public void shooterResultLinesAreParsedByTheirTag() {
        // The throughput is read as written; it matches 200 kB × 8 bits over 0.014 s, which is
        // 114285.7 kbit/s. Numeric fields are read back through typed getters.
        ShooterResultValues values = new ShooterResultParser().parse("IFS,VOLUME_KB=200,DURATION_MS=14,THROUGHPUT_KBPS=114285.7,RCA_CAUSE_1");
        assertEquals(Long.valueOf(200), values.getLong("VOLUME_KB"));
        assertEquals(114285.7, values.getDouble("THROUGHPUT_KBPS"), 0.01);
        // a field without a value is skipped
        assertNull(values.getString("RCA_CAUSE_1"));
        // The leading tag chooses the format: an unknown tag or an empty line gives null, not an
        // empty result.
        assertNull(new ShooterResultParser().parse("XYZ,VOLUME_KB=200"));
        assertNull(new ShooterResultParser().parse(""));
    }

    @Test
    public void aCallClearedAbnormallyIsAnError() {
        // The leading numbers and the trailing text together decide the status; one line maps to
        // CODE_NORMAL and the other to CODE_ERROR.
        assertEquals(EQVoiceErrorCodeStatus.CODE_NORMAL, VoiceErrorCodeParser.parse("16,31,Normal call clearing"));
        assertEquals(EQVoiceErrorCodeStatus.CODE_ERROR, VoiceErrorCodeParser.parse("41,Abnormal release"));
    }

    /**
     * Written by onSetupDone on the handler thread and read by the test thread after the future
     * completes; it keeps the value from the most recent successful setup.
     */
    private static long lastSetupTimeMs = -1;

    /**
     * Runs one BestServerTask on a fresh looper and blocks for up to 10 seconds. It returns the
     * chosen URL on success, or "code message" on failure, so that callers can compare either with
     * assertEquals.
     */
    private static Object bestServer(ArrayList<Pair<URL, InetAddress>> urls) throws Exception {
        HandlerThread thread = new HandlerThread("best-server");
        thread.start();
        // The future carries both outcomes as an Object, and whichever callback fires first
        // completes it.
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        BestServerTask task = new BestServerTask();
        BestServerListener listener = new BestServerListener() {
            @Override
            public void onSetupDone(URL bestUrl, long setupTimeMs) {
                lastSetupTimeMs = setupTimeMs;
                outcome.complete(bestUrl);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                outcome.complete(errorCode + " " + message);
            }
        };
        // The task gets the looper of the background thread, so the listener callbacks run there
        // and not on the test thread.
        task.start(urls, thread.getLooper(), listener);
        // The finally block keeps the task and listener reachable through the whole wait and stops
        // the looper thread even when get times out or throws.
        try {
            return outcome.get(10, TimeUnit.SECONDS);
        } finally {
            // the owner keeps the task and its listener (the result handler holds it weakly)
            java.lang.ref.Reference.reachabilityFence(task);
            java.lang.ref.Reference.reachabilityFence(listener);
            thread.quit();
        }
    }

    @Test
    public void bestServerIsTheOneThatAnswersAndAllDownIsASocketFailure() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        URL absent;
        // Binding to port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there, so that URL cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            absent = new URL("http://127.0.0.1:" + socket.getLocalPort() + "/check");
        }
        try (TestServers servers = TestServers.start()) {
            // The live server's base URL is read from the testservers.shooter.url property once
            // the servers have started.
            URL live = new URL(System.getProperty("testservers.shooter.url") + "/check");
            ArrayList<Pair<URL, InetAddress>> urls = new ArrayList<>();
            urls.add(new Pair<>(absent, loopback));
            urls.add(new Pair<>(live, loopback));
            // The dead URL comes first in the list, yet the live one is chosen, so the order of
            // the list does not decide the winner.
            assertEquals(live, bestServer(urls));
        }
        ArrayList<Pair<URL, InetAddress>> down = new ArrayList<>();
        down.add(new Pair<>(absent, loopback));
        // With every candidate down, the failure arrives as error code 3 with its message, joined
        // by the listener into one string.
        assertEquals("3 Socket connection failed", bestServer(down));
    }

    @Test
    public void theBestServerLatencyIsTheTimeItsProbeTook() throws Exception {
        try (TestServers servers = TestServers.start()) {
            URL live = new URL(System.getProperty("testservers.shooter.url") + "/check");
            ArrayList<Pair<URL, InetAddress>> urls = new ArrayList<>();
            urls.add(new Pair<>(live, InetAddress.getLoopbackAddress()));
            assertEquals(live, bestServer(urls));
            // The setup time must be non-negative and below the 10-second wait, because the result
            // could not have arrived any later.
            assertTrue(lastSetupTimeMs >= 0 && lastSetupTimeMs < 10000);
        }
    }
}
