/*
 * Runs on-click scenarios end to end against local test servers and records what reaches the app's
 * step listener. setUp initialises a kernel and starts the provider manager of the registry it
 * returns, then starts a HandlerThread for the scenario manager. run() builds a one-scenario
 * on-click configuration from a list of step configs and starts it on that thread. It then blocks
 * until the finished latch drops and returns the Recorder. The step builders http, ftp, ping and
 * shooterParameters shape each step's config. The tests read the server addresses from
 * testservers.* system properties and assert on the KPIs in step order.
 */
package com.v3d.equalcore.internal.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.HandlerThread;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickInfoStep;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickScoringStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickShooterStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickScoringStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickShooterStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickStepListener;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.EQKernel;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.RandomTimerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.FtpStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.HttpStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PingStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ScoringStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ShooterStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ftp.FtpStepDetailConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQFtpKpi;
import com.v3d.equalcore.internal.kpi.base.EQHttpKpi;
import com.v3d.equalcore.internal.kpi.base.EQPingKpi;
import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.base.ShooterKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.prefs.PreferencesCache;
import com.v3d.equalcore.internal.scenario.criteria.RoamingScenarioCriterion;
import com.v3d.equalcore.internal.storage.KernelFixture;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;
import com.v3d.equalcore.onclick.script.ScriptStepInfo;
import com.v3d.testservers.TestServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * On-click scenarios run through ScenarioManager behind the licence gate: the kernel is initialised
 * (its start stays refused) and the manager is created over its registry as ServiceFactory does.
 */
@RunWith(RobolectricTestRunner.class)
public class OnClickScenarioRunTest {

    /**
     * One GPS configuration shared by every step config the builders create.
     */
    private final GpsConfiguration gps = new GpsConfiguration(0, -1L, -1, -1, -1, false);
    /**
     * Opened before each test and closed after it, so every test gets its own servers.
     */
    private TestServers servers;
    /**
     * The registry returned by the initialised kernel. run() passes it, and its provider manager,
     * to each ScenarioManager.
     */
    private ManagerRegistry registry;
    /**
     * The thread whose looper each ScenarioManager is given. It is quit in tearDown.
     */
    private HandlerThread looper;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // The steps open network connections and may hold wake locks, so both permissions are
        // granted before the kernel is built.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.WAKE_LOCK");
        KernelFixture.phoneWithOneSim();

        DefaultConfig config = new DefaultConfig(app);
        SafeModeManager.init(app, config);
        EQKernel kernel = new EQKernel(app, SafeModeManager.getInstance(), config);
        kernel.initKernel();
        // The registry comes from the permission check on the initialised kernel, as the manager
        // creation in ServiceFactory expects.
        registry = kernel.hasRequiredPermissions();
        // Started before any scenario runs, because run() hands this provider manager to the
        // ScenarioManager.
        registry.getProviderManager().startManager();
        looper = new HandlerThread("scenario");
        looper.start();
    }

    @After
    public void tearDown() throws Exception {
        // Quits the scenario thread and closes the servers after each test, so a scenario left
        // running does not reach the next test.
        looper.quit();
        servers.close();
    }

    /** Records what reaches the app's step listener, with shooter and scoring listeners registered on it. */
    private static final class Recorder extends EQOnClickStepListener {
        /**
         * Synchronized lists, because the scenario delivers events from its own looper thread
         * while the test thread reads them after the latch.
         */
        final List<EQCommonData> kpis = Collections.synchronizedList(new ArrayList<>());
        final List<String> shooterEvents = Collections.synchronizedList(new ArrayList<>());
        /**
         * A count of 1 is released by onScenarioFinished. run() waits on it.
         */
        final CountDownLatch finished = new CountDownLatch(1);

        Recorder() {
            registerShooterEventListener(new EQOnClickShooterStepListener() {
                public void onShooterServerSelectionStarted(EQOnClickShooterStepDetail stepDetail) { shooterEvents.add("selection"); }
                public void onShooterSelectedURL(EQNetworkDetailedGeneration technology, EQOnClickShooterStepDetail stepDetail, URL url, int status) { shooterEvents.add("url " + url); }
                public void onShooterTransferProgress(int percent, long bytesTransferred, long activityTime) { shooterEvents.add("progress"); }
                public void onShooterTransferFinished() { shooterEvents.add("finished"); }
            });
            // Scoring events go into the same list with a "scoring " prefix, so the two step kinds
            // stay distinguishable in one record.
            registerScoringEventListener(new EQOnClickScoringStepListener() {
                public void onScoringServerSelectionStarted(EQOnClickScoringStepDetail stepDetail) { shooterEvents.add("scoring selection"); }
                public void onScoringSelectedURL(EQNetworkDetailedGeneration technology, EQOnClickScoringStepDetail stepDetail, URL url, int status) { shooterEvents.add("scoring url " + url); }
                public void onScoringTransferProgress(EQOnClickScoringStepDetail stepDetail, int percent, long bytesTransferred, long activityTime) { shooterEvents.add("scoring progress"); }
                public void onScoringTransferFinished() { shooterEvents.add("scoring finished"); }
            });
        }

        public void onScenarioStarted() { }
        public void onScenarioCanceled() { }
        public void onScenarioSessionTimeReach() { }
        public void onScenarioFinished() { finished.countDown(); }
        public void onIterationStarted(int iteration) { }
        public void onIterationFinished(int iteration) { }
        public void onStepStarted(EQOnClickInfoStep step) { }
        /**
         * A KPI is added for every finished step, null included. The list therefore has one entry
         * per step in execution order, which the tests index by position.
         */
        public void onStepFinished(EQOnClickInfoStep step, EQCommonData kpi) { kpis.add(kpi); }
        public void onStepProgress(EQOnClickStepDetail step, int counter) { }
    }

    /** Starts the scenario as the on-click binder does, handing its events to the listener as the client endpoint does. */
    private Recorder run(ArrayList<StepConfig> steps) throws InterruptedException {
        // Keyed by scenario id 0, the id later passed to startScenario.
        LinkedHashMap<Integer, ScenarioConfig2> ocm = new LinkedHashMap<>();
        // as the configuration builds an on-click scenario: canceled steps are ignored
        ocm.put(0, new ScenarioConfig2(0, true, 1, true, 60, false, null, steps, new ScenarioConfig(), new RandomTimerConfig(), new ArrayList<>(), "loopback", 0));
        Application app = RuntimeEnvironment.getApplication();
        // The criterion carries the on-click scenario map, so the manager finds scenario 0 in it.
        ScenarioManager manager = new ScenarioManager(app, new RoamingScenarioCriterion(true, true, RoamingMode.OFF, new LinkedHashMap<>(), ocm),
                new PreferencesCache(app).getStore("scenario_manager"), new PermissionChecker(app),
                new KpiAnonymousFilter(false, Collections.emptyList()), registry, registry.getProviderManager(), looper.getLooper());
        final Recorder listener = new Recorder();
        // The callback forwards StepCallback events to the Recorder's listener methods, in the way
        // the client endpoint relays them to the app.
        manager.startScenario(0, EQServiceMode.OCM, new StepCallback() {
            public void onStepConfig(int stepId, StepConfig config) { }
            public boolean onStepScan(int stepId, String scanData) { return false; }
            public void onStepError(int iteration) { listener.onIterationStarted(iteration); }
            public void onStepHandled(int iteration) { listener.onIterationFinished(iteration); }
            public void onStepComplete(int iteration, int stepIndex, EQBaseStepExecutor task) { listener.onStepStarted(new ScriptStepInfo(stepIndex, iteration, task.getConfig())); }
            public void onStepCompleteWithKpi(int iteration, int stepIndex, EQBaseStepExecutor task, int progress, int event, EQKpiInterface kpi, int count, int total) {
                listener.onStepProgress(iteration, stepIndex, task.getConfig(), progress, event, kpi, count, total);
            }
            public void onStepResult(int iteration, int stepIndex, EQBaseStepExecutor task, EQKpiInterface kpi) {
                // Casting a null KPI succeeds, so a step that produced none still reaches
                // onStepFinished and is recorded as null.
                listener.onStepFinished(new ScriptStepInfo(stepIndex, iteration, task.getConfig()), (EQCommonData) kpi);
            }
            public void onStepTimeout() { listener.onScenarioCanceled(); }
            public void onStepStarted() { listener.onScenarioSessionTimeReach(); }
            public void onStepStopped() { listener.onScenarioStarted(); }
            // The finished latch is released through this path, because onStepPaused calls
            // onScenarioFinished.
            public void onStepPaused() { listener.onScenarioFinished(); }
        });
        // Fails the test if the scenario does not finish within 30 seconds. Otherwise the recorder
        // is returned once every step has reported.
        assertTrue("scenario completes", listener.finished.await(30, TimeUnit.SECONDS));
        return listener;
    }

    /**
     * Builds an incoming HTTP step for the given URL with the given timeout.
     */
    private HttpStepConfig http(String url, int timeout) {
        HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> details = new HashMap<>();
        // Adds one detail for every EQNetworkDetailedGeneration value, so a detail exists
        // whichever network technology the step finds.
        for (EQNetworkDetailedGeneration norm : EQNetworkDetailedGeneration.values()) {
            details.put(norm, new HttpStepDetailConfig(norm, 200, timeout, 0, 1, EQDirection.INCOMING, url));
        }
        return new HttpStepConfig(false, false, new ArrayList<>(), new ArrayList<>(), gps, EQDirection.INCOMING, false, details, RoamingMode.OFF);
    }

    /**
     * Builds an incoming FTP step with fixed credentials and the same one-detail-per-technology
     * layout as http().
     */
    private FtpStepConfig ftp(String url) {
        HashMap<EQNetworkDetailedGeneration, FtpStepDetailConfig> details = new HashMap<>();
        for (EQNetworkDetailedGeneration norm : EQNetworkDetailedGeneration.values()) {
            details.put(norm, new FtpStepDetailConfig(norm, 200, 5, "user", "pass", EQDirection.INCOMING, url));
        }
        return new FtpStepConfig(false, false, new ArrayList<>(), new ArrayList<>(), gps, EQDirection.INCOMING, false, details, RoamingMode.OFF);
    }

    /**
     * Parameters shared by the shooter and scoring steps. The port is taken from the server URL.
     */
    private HashMap<String, String> shooterParameters(URL server) {
        HashMap<String, String> parameters = new HashMap<>();
        // A volume of 200000 is the value the shooter KPI part's text is checked to contain.
        parameters.put("volume", "200000");
        parameters.put("nbsocket", "1");
        parameters.put("timeout", "3000");
        parameters.put("emodel_duration", "2000");
        parameters.put("port", String.valueOf(server.getPort()));
        return parameters;
    }

    /**
     * Builds a ping step aimed at the given URL.
     */
    private PingStepConfig ping(String url) {
        return new PingStepConfig(false, false, new ArrayList<>(), new ArrayList<>(), gps, url, 1, RoamingMode.OFF);
    }

    @Test
    public void eachStepMeasuresAgainstItsLoopbackServer() throws Exception {
        URL shooter = new URL(System.getProperty("testservers.shooter.url"));
        ArrayList<StepConfig> steps = new ArrayList<>();
        // Asks the HTTP server for a 200000-byte file, which is the volume later asserted on the
        // HTTP KPI.
        steps.add(http(System.getProperty("testservers.http.url") + "/file?size=200000", 5));
        steps.add(ftp(System.getProperty("testservers.ftp.url") + "/200k.bin"));
        steps.add(new ShooterStepConfig(true, false, new ArrayList<>(), new ArrayList<>(), gps, new ArrayList<>(Collections.singletonList(shooter)), shooterParameters(shooter), null, null, RoamingMode.OFF, 1));
        // a score test (service 4), as a scoring step asks for
        HashMap<String, String> score = shooterParameters(shooter);
        score.put("da_service", "4");
        steps.add(new ScoringStepConfig(true, false, new ArrayList<>(), new ArrayList<>(), gps, new ArrayList<>(Collections.singletonList(shooter)), score, 1, null, RoamingMode.OFF, 1));
        // The ping server address is published with a tcp: scheme. The step gets the same host and
        // port under http:.
        steps.add(ping(System.getProperty("testservers.ping.url").replace("tcp:", "http:")));

        Recorder listener = run(steps);
        List<EQCommonData> kpis = listener.kpis;

        // Five steps give five KPIs, read back by position: HTTP, FTP, shooter, scoring, then
        // ping.
        assertEquals(5, kpis.size());
        EQHttpKpi http = (EQHttpKpi) kpis.get(0);
        // A termination code of 1 marks a completed step here. The failure test checks that the
        // code differs from 1.
        assertEquals(Integer.valueOf(1), http.getTerminationCode());
        assertEquals(Long.valueOf(200000), http.getVolume());
        assertTrue(http.getAvgThroughput() > 0);
        EQFtpKpi ftp = (EQFtpKpi) kpis.get(1);
        assertEquals(Integer.valueOf(1), ftp.getTerminationCode());
        // The FTP part's text is checked for the 200000-byte volume between semicolons.
        assertTrue(ftp.getFtpKpiPart().toString(), ftp.getFtpKpiPart().toString().contains(";200000;"));
        ShooterKpi shooterKpi = (ShooterKpi) kpis.get(2);
        assertEquals(Integer.valueOf(1), shooterKpi.getTerminationCode());
        assertTrue(shooterKpi.getShooterKpiPart().toString(), shooterKpi.getShooterKpiPart().toString().contains(";200000;"));
        // the throughputs that the server measured reach the step's KPI
        assertTrue(shooterKpi.getAvgThroughput() > 0 && shooterKpi.getMaxThroughput() > 0);
        // The scoring step uses the same server and parameters as the shooter step, plus
        // da_service 4.
        ScoringKpi scoring = (ScoringKpi) kpis.get(3);
        assertEquals(Integer.valueOf(1), scoring.getTerminationCode());
        assertTrue(scoring.getAvgThroughput() > 0 && scoring.getMaxThroughput() > 0);
        // the server's score (1 to 4.4) as a 1 to 5 opinion score
        assertTrue(String.valueOf(scoring.getMeanOpinionScore()), scoring.getMeanOpinionScore() >= 1 && scoring.getMeanOpinionScore() <= 5);
        EQPingKpi ping = (EQPingKpi) kpis.get(4);
        assertNotNull(ping.getPingKpiPart().getPingTime());
        // the shooter listener saw the selected loopback server, the transfer and its end
        assertTrue(listener.shooterEvents.toString(), listener.shooterEvents.contains("url http://" + shooter.getHost()));
        assertTrue(listener.shooterEvents.toString(), listener.shooterEvents.contains("finished"));
    }

    @Test
    public void aScoringStepTellsTheAppItsServerAndTheEndOfItsTransfer() throws Exception {
        // A scoring step on its own, to check its listener events without the shooter step's
        // events in the same list.
        URL shooter = new URL(System.getProperty("testservers.shooter.url"));
        HashMap<String, String> score = shooterParameters(shooter);
        score.put("da_service", "4");
        ArrayList<StepConfig> steps = new ArrayList<>();
        steps.add(new ScoringStepConfig(true, false, new ArrayList<>(), new ArrayList<>(), gps, new ArrayList<>(Collections.singletonList(shooter)), score, 1, null, RoamingMode.OFF, 1));

        List<String> events = run(steps).shooterEvents;

        // Checks only that server selection started and that the transfer finished, whatever else
        // was recorded between them.
        assertTrue(events.toString(), events.contains("scoring selection") && events.contains("scoring finished"));
    }

    @Test
    public void stepsWhoseServerIsAbsentEndInTheirError() throws Exception {
        // Binds an ephemeral port and closes the socket at once. Nothing listens on that port
        // afterwards, so connections to it are refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        URL absent = new URL("http://127.0.0.1:" + closed);
        ArrayList<StepConfig> steps = new ArrayList<>();
        // Uses a 2-second timeout so the failing HTTP step ends quickly.
        steps.add(http(absent + "/file?size=200000", 2));
        steps.add(new ShooterStepConfig(true, false, new ArrayList<>(), new ArrayList<>(), gps, new ArrayList<>(Collections.singletonList(absent)), shooterParameters(absent), null, null, RoamingMode.OFF, 1));
        steps.add(ping(absent.toString()));

        List<EQCommonData> kpis = run(steps).kpis;

        // All three steps still report, so a refused server does not stop the scenario.
        assertEquals(3, kpis.size());
        assertNotEquals(Integer.valueOf(1), ((EQHttpKpi) kpis.get(0)).getTerminationCode());
        // a failed shooter session records no KPI part: its step ends with a null KPI
        assertNull(kpis.get(1));
        // The ping KPI's text carries the refused connection error.
        assertTrue(kpis.get(2).toString(), kpis.get(2).toString().contains(";2;Connection refused;"));
    }
}
