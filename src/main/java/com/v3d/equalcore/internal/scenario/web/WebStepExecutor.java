/*
 * Runs one web scenario step. startTest builds an EQWebKpi and starts its providers. In OCM mode
 * it forwards the config; in any other mode PingTask opens a connection to the URL in the
 * background and then calls launchTest on the main thread. launchTest picks the overlay service
 * when overlays may be drawn, or otherwise a local WebView driven by WebStepExecutor2. Results
 * come back through onFinish or onResult into finishTest, which completes the KPI, stops the
 * network provider, unbinds the overlay and sends the result. The kpi, controller and webView
 * fields hold the state of the current run, and finishTest clears controller and webView.
 */
package com.v3d.equalcore.internal.scenario.web;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dynatrace.android.callback.Callback;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.WebStepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.EQRawDataBase;
import com.v3d.equalcore.internal.kpi.base.EQWebKpi;
import com.v3d.equalcore.internal.kpi.part.EQWebKpiPart;
import com.v3d.equalcore.internal.kpi.part.KpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.StepListener;
import com.v3d.equalcore.internal.scenario.overlay.OverlayProgressHandler;
import com.v3d.equalcore.internal.scenario.overlay.OverlayServiceBinder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * {@link EQBaseStepExecutor} implementation for web step
 */
public class WebStepExecutor extends EQBaseStepExecutor<WebStepConfig> implements
        OverlayProgressHandler.OverlayListener,
        StepListener {

    /**
     * Stays null until createDoctor binds the overlay service; dismissOverlay checks for null, so
     * it can be called on any path.
     */
    @Nullable
    private OverlayServiceBinder overlay = null;

    private static final String TAG = "V3D-EQ-WEB-SCENARIO";
    @NonNull
    private final OverlayProgressHandler overlayHandler;

    /**
     * Set only on the local WebView path; forwardStop aborts through it, and finishTest clears it.
     */
    private WebStepExecutor2 controller;
    private WebView webView;
    private EQWebKpi kpi;
    private EQServiceMode eqServiceMode;
    /**
     * Cycle index kept for the cancelled KPI that createDoctor sends when overlay binding fails.
     */
    private int iteration;

    /**
     * Overlay permission
     */
    private final static String[] OVERLAY_PERMISSIONS = {
            Manifest.permission.SYSTEM_ALERT_WINDOW};


    /**
     * Default constructor
     *
     * @param context           to use
     * @param config            web config
     * @param anonymousFilter   to use
     * @param policy            retry policy
     * @param managerRegistry   manager registry
     * @param providerService   KPI service
     * @param looper            to use
     */
    public WebStepExecutor(@NonNull Context context, @NonNull WebStepConfig config,
                           @NonNull final KpiAnonymousFilter anonymousFilter,
                           @NonNull RetryPolicy policy,
                           @NonNull ManagerRegistry managerRegistry,
                           @NonNull KpiProviderService providerService,
                           @NonNull Looper looper) {

        super(context, config, policy, managerRegistry, providerService, anonymousFilter, looper);
        // Overlay callbacks are handled on the given looper, with this executor as listener.
        overlayHandler = new OverlayProgressHandler(this, looper);
    }

    @Override
    public int getTimeout() {

        // The configured timeout is in seconds and is returned in milliseconds, e.g. 30 gives
        // 30000.
        return config.getTimeOut() * 1000;
    }

    @Override
    public void onFinish(@NonNull KpiPart kpi) {
        // Called by the local WebView controller; the part is cast to EQWebKpiPart before the test
        // is finished.
        finishTest((EQWebKpiPart)kpi);
    }

    @Override
    public void onStepProgress(int step, int type, @NonNull EQRawDataBase raw) {
        // The progress type is not passed on; 0 is always sent instead.
        onStepProgress2(step, 0, raw);
    }

    @Override
    public void startTest(@NonNull EQServiceMode eqMode, long scenarioId, int cycleIndex) {
        EQLog.i(TAG, "start : " + eqMode + " at:" + System.currentTimeMillis());

        // Stored because handleScanResult and createDoctor branch on this mode later, after
        // startTest has returned.
        eqServiceMode = eqMode;
        iteration = cycleIndex;

        //Construct the KPI
        kpi = new EQWebKpi(eqServiceMode);

        //Write all KPI infos and ids
        EQKpiBuilder.getInstance().fillKpiWithIteration(kpi, System.currentTimeMillis(), scenarioId, cycleIndex, providerManager);

        //Write state and connectivity info
        providerManager.startKpi(kpi.getNetworkInfos());

        configWrapper.applyGpsStatus(kpi);

        //GPS
        if(config.getGps().isEnabled()) {
            EQLog.i(TAG, "GPS is enable for WEB : " + eqServiceMode);

            // SSM requests a location for the KPI, while other modes start the GPS and activity
            // providers directly.
            if(eqMode == EQServiceMode.SSM) {
                requestLocation(kpi);
            } else {
                providerManager.startKpi(kpi.getGpsInfos());
                providerManager.startKpi(kpi.getActivity());
            }
        }

        //Check we are OCM or not
        if (eqServiceMode == EQServiceMode.OCM) {
            // Any bound overlay is released before the config is forwarded.
            dismissOverlay();

            //Forward WEB config to OCM
            forwardConfig(EQService.WEB.ordinal(), config);
        } else {
            // Runs the connection on an AsyncTask background thread; its completion calls
            // launchTest on the main thread.
            new PingTask().execute();
        }
    }

    @Override
    public EQKpiBase createFailedKpi(EQServiceMode eqMode, long scenarioId, int cycleIndex, String reason) {
        EQLog.i(TAG, "Failed WEB test " + eqMode + " on scenario ID " + scenarioId + ", iteration " + cycleIndex + ": (" + reason + ")");
        // End id 2 is used here, against 5 for the cancelled KPIs built elsewhere in this class.
        return createKpi(config, eqMode, scenarioId, cycleIndex, reason, 2);
    }

    @Override
    protected boolean handleScanResult(String errorMessage) {
        EQLog.i(TAG, "Stop WEB " + eqServiceMode);

        // In OCM mode the stop goes through forwardScan and its result is returned; otherwise the
        // overlay is unbound, any local WebView test is aborted, and false is returned.
        if (eqServiceMode == EQServiceMode.OCM) {
            return forwardScan(EQService.WEB.ordinal(), errorMessage);
        } else {
            dismissOverlay();
            forwardStop(errorMessage);
        }

        return false;
    }

    @Override
    public EQKpiBase createKpi(EQServiceMode eqMode, long scenarioId, int cycleIndex, String reason) {
        EQLog.i(TAG, "Cancel WEB test " + eqMode + " on scenario ID " + scenarioId + ", iteration " + cycleIndex + ": (" + reason + ")");
        return createKpi(config, eqMode, scenarioId, cycleIndex, reason, 5);
    }

    @Override
    public void onResult(EQKpiInterface eqKpi) {
        // Casting null succeeds, so the null check below still sees a missing result.
        EQWebKpiPart webPart = (EQWebKpiPart) eqKpi;

        // No KPI from the delegate: the current KPI's own web part is marked with end id 5 and a
        // fixed reason.
        if (eqKpi == null) {
            webPart = kpi.getWebKpiPart();
            fillKpiPart(kpi.getWebKpiPart(), config, 5,
                    "Delegate task failure");
        }

        finishTest(webPart);
    }


    /**
     * Needs the kpi built by startTest or createKpi. The order matters: the part is set first, so
     * fillKpiEnd and sendResultAt see it, and the part's end timestamp is used as the result time.
     */
    public void finishTest(EQWebKpiPart webPart) {
        //Fill WEB part
        kpi.setWebKpiPart(webPart);

        //IP part
        providerManager.fillKpi(kpi.getIpAddressKpiPart());

        //Write all KPI infos and ids
        EQKpiBuilder.getInstance().fillKpiEnd(kpi, providerManager);
        providerManager.stopKpi(kpi.getNetworkInfos());

        //Dismiss overlay
        dismissOverlay();

        sendResultAt(kpi, getConfig().getGps().isEnabled(), webPart.getEndTimestamp());


        // Drops the references, so a later forwardStop cannot abort a controller that has already
        // finished.
        webView = null;
        controller = null;
    }

    /**
     * Replaces the kpi field and fills both start and end data at once, since no test runs for
     * this KPI.
     */
    private EQKpiBase createKpi(@NonNull WebStepConfig config, EQServiceMode eqMode,
                                long scenarioId, int cycleIndex, String reason, int endId) {
        //Construct the KPI
        kpi = new EQWebKpi(eqMode);

        //Write all KPI infos and ids
        EQKpiBuilder.getInstance().fillKpiWithIteration(kpi, System.currentTimeMillis(), scenarioId, cycleIndex, providerManager);
        EQKpiBuilder.getInstance().fillKpiEnd(kpi, providerManager);
        fillKpiPart(kpi.getWebKpiPart(), config, endId, reason);

        kpi.setIteration(cycleIndex);
        // The session id is the current time in milliseconds.
        kpi.setSessionId(System.currentTimeMillis());
        kpi.setScenarioId(scenarioId);

        return kpi;
    }

    private void fillKpiPart(EQWebKpiPart webPart, @NonNull WebStepConfig config, int endId, String reason) {

        //WEB Info
        webPart.setTimeout(config.getTimeOut());
        webPart.setHttpUrl(config.getUrl());

        //End reason
        webPart.setEndId(endId);
        webPart.setTerminationCode(reason);
    }

    /**
     * Overlay permissions
     */
    @Override
    protected String[] getPermissions(@NonNull EQServiceMode serviceMode) {
        // SYSTEM_ALERT_WINDOW is asked for only from API 23 on, and only in SSM mode; other cases
        // use the base class permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            serviceMode == EQServiceMode.SSM) {
            return OVERLAY_PERMISSIONS;
        } else {
            return super.getPermissions(serviceMode);
        }
    }

    /**
     * Getting declared resources in which WEB is working
     */
    @NonNull
    @Override
    protected ArrayList<Resource> getResources() {
        ArrayList<Resource> resources = new ArrayList<>();

        // Only the data resource is declared.
        resources.add(Resource.DATA);
        return resources;
    }

    /**
     * Aborts the running WebView test, if any.
     */
    private void forwardStop(String errorMessage) {

        if (controller != null) {
            controller.abortWithDetail(errorMessage);
        }
    }



    /**
     * Starts the test, finishing it as cancelled if the setup is rejected.
     */
    private void launchTest() {

        // An IllegalArgumentException thrown while setting up ends the test at once with end id 5
        // and the exception message as reason.
        try {
            createDoctor();
        } catch (final IllegalArgumentException e) {
            kpi.getWebKpiPart().setEndId(5);
            kpi.getWebKpiPart().setTerminationCode("Reason : " + e.getMessage());

            finishTest(kpi.getWebKpiPart());
        }
    }

    /**
     * Runs the test in the overlay service when overlays may be drawn,
     * otherwise in a local WebView.
     */
    private void createDoctor() {
        // Settings.canDrawOverlays exists only from API 23, so older systems always go to the
        // local WebView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dismissOverlay();
            isBatterySupported();
            return;
        }

        if (Settings.canDrawOverlays(getContext())) {
            overlay = new OverlayServiceBinder(getContext(), overlayHandler, config);

            //Binding to service
            if (!overlay.bindToService(EQService.WEB)) {
                // When binding fails, a new cancelled KPI replaces the current one and is sent
                // without GPS.
                sendResult(createKpi(eqServiceMode, System.currentTimeMillis(), iteration, "System service didn't start."), false);
            }
        } else {
            dismissOverlay();
            isBatterySupported();
        }
    }

    /**
     * Creates a WebView and starts the test in it.
     * Finishes the test as cancelled if this is rejected.
     */
    private void isBatterySupported() {
        try {
            // setDataDirectorySuffix exists from API 28 and throws IllegalStateException once
            // WebView is initialized in this process; that case is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    // Separate WebView data directory per process
                    WebView.setDataDirectorySuffix(String.valueOf(android.os.Process.myPid()));
                } catch (IllegalStateException e) {
                    EQLog.v(TAG, "Can't set data directory suffix: WebView already initialized");
                }
            }

            // launchTest is reached from onPostExecute, so the WebView is created on the main
            // thread.
            webView = new WebView(getContext());
            controller = new WebStepExecutor2(webView, config, this);
            // The controller reports back through this executor as its StepListener, ending in
            // onFinish.
            controller.start();

        } catch (final IllegalArgumentException e) {
            kpi.getWebKpiPart().setEndId(5);
            kpi.getWebKpiPart().setTerminationCode("Reason : " + e.getMessage());

            finishTest(kpi.getWebKpiPart());
        }
    }

    /**
     * Unbinds from the overlay service, if bound
     */
    private void dismissOverlay() {
        if (overlay != null) {
            overlay.unbindFromService();
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Opens a connection to the configured URL, then starts the test.
     */
    private class PingTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {
            // The thread name gets a timestamp so each run can be told apart in logs.
            Thread.currentThread().setName("ASYNCTASK_PingAsyncTask_" + System.currentTimeMillis());

            HttpURLConnection urlc = null;

            //Connecting to remote server
            try {
                URLConnection connection = new URL(config.getUrl()).openConnection();
                // The connection is handed to the Dynatrace callback before any request property
                // is set.
                Callback.openConnection(connection);
                urlc = (HttpURLConnection) connection;
                // Asks the server not to keep the connection open, and limits connecting to 10
                // seconds.
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(10000);
                urlc.connect();
                // True only when connect succeeds, false on any IOException; the finally block
                // disconnects in both cases.
                return true;
            }
            catch (IOException e) {
                return false;
            }
            finally {
                //Disconnecting from remote server
                if (urlc != null) {
                    urlc.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            EQLog.v(TAG, "onPostExecute("+Thread.currentThread().getName()+")");
            // launchTest runs whatever the connection result was.
            launchTest();
        }
    }
}
