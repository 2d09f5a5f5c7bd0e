package com.v3d.equalcore.internal.geocoding;

import android.content.Context;
import android.location.Geocoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingFileUtils;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingTrackerFile;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.kpi.proto.adapter.KpiPojoAdapterFactory;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.settings.RoamingSettings;
import com.v3d.equalcore.internal.utils.EQManagerUtils;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.postprocessingkpi.proto.model.PostProcessingTracker;
import com.v3d.postprocessingkpi.proto.model.ReverseGeocodingConfiguration;

import fr.v3d.model.proto.Int32Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class aims to manage all Geocoding actions when KPI are being sent or post process.
 */
public class KpiGeocodingManager {

    /**
     * Tag
     */
    private static final String TAG = "V3D-EQ-GEOCODING";

    /**
     * Delay added to the current time to build the expiration date of a follow-up, in milliseconds (10 days)
     */
    private long expirationDelayMs = 864000000L;

    /**
     * Application Context
     */
    @NonNull
    private final Context context;

    /**
     * Runs an Runnable in the task executor thread
     */
    @NonNull
    private final TaskExecutor taskExecutor;

    /**
     * Registry used to load the stored KPIs
     */
    @NonNull
    private final ManagerRegistry kpiRepository;

    /**
     * Used to check the current network connectivity
     */
    @NonNull
    private final KpiProviderService dataProvider;

    /**
     * Geocoder can be given to other classes for its needs
     */
    @NonNull
    private final Geocoder geocoder;

    /**
     * This is the RoamingSettings to retrieve configuration mode from
     */
    @NonNull
    private final RoamingSettings modeConfiguration;

    /**
     * Callback informed of the geocoding result of each KPI
     */
    @NonNull
    private final GeocodingCallback callback;

    /**
     * List of KPIs to be processed for Geocoding
     */
    @NonNull
    private final ArrayList<EQKpiInterface> queuedKpis = new ArrayList<>();

    /**
     * List of running KPIs Geocoding
     */
    @NonNull
    private final ArrayList<EQKpiInterface> runningKpis = new ArrayList<>();

    /**
     * Engine used to save the follow-up of a KPI whose geocoding failed
     */
    @NonNull
    private final KpiPostProcessorEngine postProcessingEngine;

    /**
     * Constructor
     *  @param context              Application context
     * @param taskExecutor         Runs an Runnable in the task executor thread
     * @param kpiRepository        Registry used to load the stored KPIs
     * @param dataProvider         Used to check the current network connectivity
     * @param modeConfiguration    Geocoding mode configuration
     * @param callback             Geocoding callback
     * @param postProcessingEngine The engine that saves post processing follow-ups
     * @param postProcessingFileUtils Utils for post processing file
     */
    public KpiGeocodingManager(@NonNull Context context, @NonNull TaskExecutor taskExecutor,
                               @NonNull ManagerRegistry kpiRepository,
                               @NonNull KpiProviderService dataProvider,
                               @NonNull RoamingSettings modeConfiguration,
                               @NonNull GeocodingCallback callback,
                               @NonNull KpiPostProcessingFileUtils postProcessingFileUtils,
                               @NonNull KpiPostProcessorEngine postProcessingEngine) {
        // The postProcessingFileUtils argument is not stored; the failure path builds its own
        // KpiPostProcessingFileUtils from the context.
        this.context = context;
        this.taskExecutor = taskExecutor;
        this.kpiRepository = kpiRepository;
        this.dataProvider = dataProvider;
        // The locale is fixed here, so address text stays in the default locale at construction
        // time even if the device locale changes later.
        this.geocoder = new Geocoder(context, Locale.getDefault());
        this.modeConfiguration = modeConfiguration;
        this.callback = callback;
        this.postProcessingEngine = postProcessingEngine;
    }

    /**
     * Load all KPIs from storage
     *
     * @return List<EQKpiInterface>
     */
    private List<EQKpiInterface> loadStoredKpis() {
        return kpiRepository.getResultsManager().getUnsentKpis();
    }

    /**
     * Returns the expiration date used for the KPI
     *
     * @return the expiration timestamp in milliseconds
     */
    private long getExpirationDate() {
        // With the 864000000 ms delay, a follow-up built now expires 10 days later (10 × 24 × 3600
        // × 1000 ms).
        return System.currentTimeMillis() + expirationDelayMs;
    }

    /**
     * Restore the waiting KPIs of the queue
     */
    public void restoreQueue() {
        // Restore queued KPIs
        ArrayList<EQKpiInterface> kpiInterfaceArrayList = (ArrayList<EQKpiInterface>) loadStoredKpis();
        // A null result leaves the queue unchanged. Stored KPIs are appended without a duplicate
        // check.
        if (kpiInterfaceArrayList != null) {
            synchronized (this) {
                queuedKpis.addAll(kpiInterfaceArrayList);
            }
        }
    }

    /**
     * Checks if geocoding is allowed according to the connectivity and roaming/WIFI mode
     *
     * @return Boolean true if the geocoding is allowed
     */
    public boolean isGeocodingAllowed() {

        // Geocoding stays disallowed when the mode is disabled or when the connectivity check
        // throws a WiFi or roaming mode exception.
        boolean ret = false;

        try {
            if (modeConfiguration.isEnabled()) {

                ret = EQManagerUtils.checkConnectivity(context, dataProvider, modeConfiguration.isFlagged(), modeConfiguration.getRoamingMode());
            }
        } catch (EQManagerUtils.WiFiModeEnabledException | EQManagerUtils.RoamingModeEnabledException ignored) {}

        // return the connectivity state according to the mode and the flag state
        return ret;
    }

    /**
     * Adds a KPI
     *
     * @param kpi A KPI to be processed for Geocoding
     */
    public synchronized void addKpi(final EQKpiBase kpi) {

        // Only a null KPI is ignored; every other KPI is at least queued.
        if (kpi != null) {

            // The queue holds each KPI once, so calling addKpi again for a waiting KPI only starts
            // a new attempt.
            if (!queuedKpis.contains(kpi))
                queuedKpis.add(kpi);

            // A KPI with a task still in flight gets no second task; one that failed earlier is
            // still queued but no longer running, so it is retried here.
            if (!runningKpis.contains(kpi)) {

                EQLog.i(TAG,  "addGeocodingTask");

                ReverseGeocoder reverseGeocoder = new ReverseGeocoder(geocoder);
                // Create the GeocodingTask
                GeocodingTask task = new GeocodingTask(reverseGeocoder, kpi, new GeocodingCallback() {

                    @Override
                    public void onSuccess(EQKpiBase kpi) {
                        // Remove KPI from processing for Geocoding list
                        EQLog.v(TAG,  "Remove KPI from task");
                        // Success is the only path that takes a KPI out of the queue.
                        synchronized (KpiGeocodingManager.this) {
                            runningKpis.remove(kpi);
                            queuedKpis.remove(kpi);
                        }

                        // Mark the KPI as sent
                        kpi.setSent(true);

                        // Call client callback
                        KpiGeocodingManager.this.callback.onSuccess(kpi);
                    }

                    // On failure the KPI is removed from the running list but stays queued, so a
                    // later addKpi call can retry it.
                    @Override
                    public void onFailure() {
                        // Keep KPI in the queue
                        EQLog.i(TAG,  "Failed ! Let the KPI in the queue");

                        // Save the kpi in a file to be processed later
                        PostProcessingTracker tracker = buildTracker(kpi);
                        // A null tracker means the KPI could not be converted, so no follow-up
                        // file is written and only the in-memory queue keeps it.
                        if(tracker != null) {
                            // The file name is the service name plus the current time in
                            // milliseconds, which keeps files for the same service apart.
                            KpiPostProcessingTrackerFile kpiPostProcessingTrackerFile = new KpiPostProcessingTrackerFile(
                                    new KpiPostProcessingFileUtils(context).getPostProcessingFileForName(kpi.getServiceName() + "_" + System.currentTimeMillis()),
                                    tracker);
                            postProcessingEngine.saveFollowUp(kpiPostProcessingTrackerFile);
                        }

                        synchronized (KpiGeocodingManager.this) {
                            runningKpis.remove(kpi);
                        }

                        // Call client callback
                        KpiGeocodingManager.this.callback.onFailure();

                    }
                });

                // Keep track of the KPI currently being processed
                runningKpis.add(kpi);

                // The KPI is added to runningKpis before execute so that a task finishing at once
                // cannot remove it before it was added and leave it marked as running.
                taskExecutor.execute(task, new TaskExecutor.TaskCallback() {
                    // Errors reported by the executor save no follow-up file; the KPI only stays
                    // in the in-memory queue.
                    @Override
                    public void onError(Exception e) {
                        // Keep KPI in the queue
                        EQLog.w(TAG,  "Failed ! Let the KPI in the queue : %" + e.getMessage());
                        synchronized (KpiGeocodingManager.this) {
                            runningKpis.remove(kpi);
                        }

                        // Call client callback
                        KpiGeocodingManager.this.callback.onFailure();

                    }
                });

            } else {
                EQLog.i(TAG, "KPI is already in the queue");
            }

        } else {
            EQLog.w(TAG, "KPI is null");
        }
    }

    /**
     * Builds a PostProcessingTracker object and returns it.
     *
     * @param kpi The KPI to be serialized
     * @return The PostProcessingTracker, or null if the KPI could not be converted
     */
    @Nullable
    private PostProcessingTracker buildTracker(@NonNull EQKpiBase kpi) {
        try {
            // A new follow-up starts at retry 0 out of 5 and expires 10 days after this call.
            return new PostProcessingTracker.Builder()
                    .storage_id(new Int32Value.Builder().value(kpi.getId()).build())
                    .kpi(KpiPojoAdapterFactory.getInstance().generatePojoFromKpi(kpi))
                    .reverse_geocoding_configuration(new ReverseGeocodingConfiguration.Builder()
                            .retry(0)
                            .max_retries(5)
                            .expiration_date(getExpirationDate())
                            .build())
                    .build();
        } catch (KpiPojoAdapterFactory.PojoAdapterException e) {
            EQLog.w(TAG, e.getMessage());
            return null;
        }
    }
}
