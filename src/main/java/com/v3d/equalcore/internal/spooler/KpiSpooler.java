package com.v3d.equalcore.internal.spooler;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.advertising.AdvertisingIdHelper;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.internal.agent.AgentInformation;
import com.v3d.equalcore.internal.agent.ClusterIdManager;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.database.dao.ResultManager;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingFileUtils;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.kpi.proto.adapter.KpiPojoAdapterFactory;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.settings2.OverloadedKpiSettings;
import com.v3d.equalcore.internal.kpi.filter.KpiFilter;
import com.v3d.equalcore.internal.kpi.filter.customdata.CustomDataFilter;
import com.v3d.equalcore.internal.kpi.filter.lambert.LambertFilter;
import com.v3d.equalcore.internal.geocoding.GeocodingCallback;
import com.v3d.equalcore.internal.geocoding.KpiGeocodingManager;
import com.v3d.equalcore.internal.spooler2.DataSpooler;
import com.v3d.equalcore.internal.utils.EQManagerUtils;
import com.v3d.equalcore.internal.utils.FileUtils;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;
import com.v3d.equalcore.internal.webservice.endpoint.KpiUploader;

import fr.v3d.model.proto.Kpi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Spooler for real time KPIs.<br/>
 * This class has 3 responsibilities :<br/>
 * 1 - Geocode KPIs when needed <br/>
 * 2 - Save KPIs into files (Spooler folder)<br/>
 * 3 - Send collected KPIs to API<br/>
 */
public class KpiSpooler extends BaseManager<NetworkCriterion> implements GeocodingCallback {

    /****************************
     * Members
     ****************************/
    // Task Executor
    @NonNull
    private final TaskExecutor executor;
    /**
     * Receives this spooler as its callback, so geocoded KPIs come back through onSuccess.
     */
    @NonNull
    private final KpiGeocodingManager geocoder;
    @NonNull
    private final ManagerRegistry coreContext;
    @NonNull
    private final KpiProviderService kpiProvider;
    // Kpi Sender
    @NonNull
    private final DataSpooler sender;
    @NonNull
    private final Looper looper;
    // File path manager
    @NonNull
    private final KpiSpooler2 spoolerFiles;

    /**
     * Built with the license id, cluster id and sample count as they are at construction time.
     */
    @NonNull
    private final KpiFileReader kpiEnricher;

    @NonNull
    private final AdvertisingIdHelper advertisingIdHelper;
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    /**
     * Filled only in the constructor. When the Lambert filter is enabled, it runs before the
     * custom data filter.
     */
    @NonNull
    private final ArrayList<KpiFilter> handlers = new ArrayList<>();

    /****************************
     * Lifecycle
     ****************************/
    public KpiSpooler(@NonNull Context context, @NonNull NetworkCriterion criterion,
                      @NonNull TaskExecutor executor, @NonNull TaskExecutor geocodingExecutor,
                      @NonNull WebServiceRegistry webserviceRegistry, @NonNull ManagerRegistry coreContext,
                      @NonNull KpiProviderService kpiProvider, @NonNull LicenseManager licenseManager,
                      @NonNull ClusterIdManager clusterIdManager, @NonNull Looper looper,
                      @NonNull KpiPostProcessorEngine v3PostProcessingEngine,
                      @NonNull KpiAnonymousFilter anonymousFilter) {

        super(context, criterion);
        // Init members
        this.executor = executor;
        this.coreContext = coreContext;
        this.kpiProvider = kpiProvider;
        this.looper = looper;
        this.anonymousFilter = anonymousFilter;
        // The pending-count store is rooted in the same spooler folder that KpiSpooler2 resolves.
        PendingKpiStore spoolerKpiIdStore = new PendingKpiStore(context, KpiSpooler2.getSpoolerFolder(context));
        this.spoolerFiles = new KpiSpooler2(context, clusterIdManager, licenseManager, spoolerKpiIdStore, anonymousFilter);
        this.advertisingIdHelper = new AdvertisingIdHelper();

        // Make sure folders exist
        if (!ensureFolders(spoolerFiles.getSpoolerFolder(), spoolerFiles.getOutboxFolder())) {
            // Only the outbox is created here; the spooler folder is only logged. Failure aborts
            // construction with a RuntimeException.
            EQLog.e("V3D-EQ-SPOOLER", "Can't create the folders!");
            throw new RuntimeException(String.format("Failed to create spooler folder (%s)", spoolerFiles.getOutboxFolder()));
        }
        // The app-care folder must exist as well, since spoolKpi may redirect KPIs there.
        if (!ensureFolder(spoolerFiles.getSpoolOnAppCareFolder())) {
            EQLog.e("V3D-EQ-SPOOLER", "Can't create the folders!");
            throw new RuntimeException(String.format("Failed to create spooler App Care folder (%s)", spoolerFiles.getSpoolOnAppCareFolder()));
        }

        // Geocoding runs on its own executor, separate from the executor used for saving.
        geocoder = new KpiGeocodingManager(getContext(), geocodingExecutor, coreContext, kpiProvider, getConfig().getGroup(), this, new KpiPostProcessingFileUtils(mContext), v3PostProcessingEngine);

        // Instantiate utils for reading and writing kpi files
        kpiEnricher = new KpiFileReader(getContext(), licenseManager.getDqaInfo().getDqaId(), clusterIdManager.getClusterId(), criterion.getSampleCount(), anonymousFilter);

        OverloadedKpiSettings setting = coreContext.getAgentSettingsManager();
        // Read once at construction, so changing the setting later does not add or remove the
        // Lambert filter on this instance.
        if (setting.isLambert2Enabled())
            addHandler(new LambertFilter());

        // add custom data
        addHandler(new CustomDataFilter(kpiProvider));
        
        // Create KPI sender / receiver
        KpiUploader v3dSpoolerWebService = (KpiUploader) webserviceRegistry.getService("kpi");
        final boolean httpEncryptionEnabled = setting.isHttpEncryptionEnabled();
        final boolean encryptEnabled = setting.startInternal();
        sender = new DataSpooler(context, executor, v3dSpoolerWebService, getConfig(), spoolerFiles, coreContext, httpEncryptionEnabled, encryptEnabled, this.looper);
    }

    @Override
    public void start() {
        // Re-queues geocoding requests that were still pending, so their KPIs can still be spooled
        // through onSuccess.
        EQLog.v("V3D-EQ-SPOOLER", "start()");
        // Restore the on going geocoding requests
        geocoder.restoreQueue();
    }

    @Override
    public void stop(EQKpiEvents eqKpiEvents) {
        // Nothing is flushed or cancelled here.
        EQLog.v("V3D-EQ-SPOOLER", "stop()");
    }


    private void addHandler(KpiFilter handler) {
        handlers.add(handler);
    }

    /**
     * Filters run in insertion order. An exception from one propagates to saveKpi2 and aborts that
     * save.
     */
    private void notifyHandlers(EQKpiInterface kpi) {
        for (KpiFilter handler : handlers) {
            handler.accept(kpi);
        }

    }

    /**
     * Write KPI to a Spooler folder file
     *
     * @param kpi the KPI to be saved to the spool folder.
     */
    private void spoolKpi(@Nullable EQKpiInterface kpi) {
        if (kpi == null)
            return;

        File kpiFolder = spoolerFiles.getSpoolerFolder();
        AgentInformation agentInfoManager = coreContext.getAgentInfoManager();
        boolean licenseActive = agentInfoManager.isLicenseActive();
        EQLicenseStateIdle licenceStateIdle = agentInfoManager.getLicenseStateIdle();
        // Redirection to app care happens only when the license is inactive and the idle state is
        // ON_APP_CARE. Boot KPIs always stay in the main spooler folder.
        if (!licenseActive && licenceStateIdle.equals(EQLicenseStateIdle.ON_APP_CARE) && !(kpi instanceof EQBootKpi)) {
            kpiFolder = spoolerFiles.getSpoolOnAppCareFolder();
        }

        EQLog.v("V3D-EQ-SPOOLER", "save " + kpi.getClass() + "kpi on spooler file : " + kpiFolder.toString());
        saveKpiAsync(kpi, kpiFolder);
    }

    /**
     * Null KPIs are logged and dropped. If the executor reports an error, the same save runs on
     * the calling thread instead, so the KPI is not lost.
     */
    private void saveKpiAsync(@Nullable final EQKpiInterface kpi, @NonNull final File spoolerFolder) {
        // If the kpi is null
        if (kpi == null) {
            EQLog.w("V3D-EQ-SPOOLER", "Try to save a kpi that was not initialized");
            return;
        }
        // Save KPI
        executor.executeWithCallback(new SaveKpiTask(kpi, spoolerFolder), new TaskExecutor.TaskCallback() {
            @Override
            public void onError(Exception e) {
                // In case of failure, run the task in the current thread
                new SaveKpiTask(kpi, spoolerFolder).run();
            }
        });
    }

    /**
     * Does the {@link EQKpiBase} have no Geocoded address information
     *
     * @param kpi the KPI to check
     * @return true if it has GPS information but no address, city, country code or zip code
     */
    private boolean hasNoGpsAddress(@NonNull EQKpiBase kpi) {
        // Returns false when there are no GPS infos at all, so callers treat a KPI without GPS as
        // already geocoded.
        EQGpsKpiPart gpsInfos = kpi.getGpsInfos();
        if (gpsInfos != null && gpsInfos.getAddress() == null && gpsInfos.getCity() == null && gpsInfos.getCountryCode() == null && gpsInfos.getZipCode() == null)
            return true;
        return false;
    }


    /**
     * Save a KPI in the current thread. If this fails, the KPI is saved asynchronously so no data is lost.
     *
     * @param kpi the KPI to save
     */
    public void saveKpiNow(EQKpiInterface kpi, boolean liveKpi) {
        // Always targets the main spooler folder, even when spoolKpi would pick the app-care
        // folder. On a thrown exception the same KPI is handed to saveKpiAsync.
        try {
            new SaveKpiTask(kpi, spoolerFiles.getSpoolerFolder()).run();
        } catch (Exception e) {
            // If failed, save normally, so we don't lose data
            saveKpiAsync(kpi, spoolerFiles.getSpoolerFolder());
        }
    }

    /**
     * Send the kpis, if the connectivity allows it.
     *
     * @param kpiResultWrapper listener notified of functional errors
     */
    public void sendAllKpis2(@Nullable SpoolSendResultListener kpiResultWrapper) {
        // Passes false, so the connectivity and roaming checks in sendKpis always apply.
        sendKpis(kpiResultWrapper, false);
    }


    /**
     * Save the Kpi:<br/>
     * - Check app license<br/>
     * - Notify the filters<br/>
     * - Store the kpi in the database<br/>
     * - Geocode the kpi if needed, otherwise spool it<br/>
     * <p>
     * Results are rejected if the license is not active, the kpi is not a boot kpi and the idle state is not on app care.
     *
     * @param kpi the KPI to be saved to the disk storage.
     */
    public void saveKpi2(EQKpiInterface kpi) {
        ResultManager manager = coreContext.getResultsManager();
        if (kpi != null) {
            boolean licenseActive = coreContext.getAgentInfoManager().isLicenseActive();
            EQLicenseStateIdle licenceStateIdle = coreContext.getAgentInfoManager().getLicenseStateIdle();


            // Accepted when the license is active, for boot KPIs, or when the idle state is
            // ON_APP_CARE. Anything else is logged and dropped, and a null KPI is ignored
            // silently.
            if (licenseActive || kpi instanceof EQBootKpi || licenceStateIdle.equals(EQLicenseStateIdle.ON_APP_CARE)) {

                // Filters run before storage and geocoding, so both see any change a filter makes.
                notifyHandlers(kpi);

                boolean needToBeGeocoded = false; // do we need to geocode the kpi ?
                boolean alreadyGeocoded = false; //was it already geocoded ?
                // Now if EQKpiInterface is indeed EQKpiBase
                if (kpi instanceof EQKpiBase) {
                    // GPS & Address informations
                    EQGpsKpiPart gpsKpi = ((EQKpiBase) kpi).getGpsInfos();
                    // A latitude or longitude of exactly 0 counts as no position, so such KPIs
                    // skip geocoding.
                    if (geocoder.isGeocodingAllowed() && gpsKpi != null && gpsKpi.getLatitude() != 0 && gpsKpi.getLongitude() != 0)
                        needToBeGeocoded = true;

                    // The KPI is marked sent before the first database store when no geocoding
                    // follows. Geocoded KPIs are stored again in onSuccess.
                    if (!needToBeGeocoded)
                        ((EQKpiBase) kpi).setSent(true);
                }

                // first save to database
                try {
                    // A database failure is only logged, and the KPI is still geocoded or spooled.
                    manager.storeKpi(kpi);
                } catch (EQTechnicalException e) {
                    EQLog.w("V3D-EQ-SPOOLER", "updateOrDelete kpi failed (" + e + ")");
                }

                // Now if EQKpiInterface is indeed EQKpiBase
                if (kpi instanceof EQKpiBase) {
                    // Checked after storing. Any existing address, city, country code or zip code
                    // counts as geocoded.
                    if (!hasNoGpsAddress((EQKpiBase) kpi)) {
                        alreadyGeocoded = true;
                    }
                }


                EQLog.v("V3D-EQ-SPOOLER", "Reverse Geocoding enabled ? " + needToBeGeocoded + " / kpi already geocoded ? " + alreadyGeocoded);

                // Only EQKpiBase instances can reach here with needToBeGeocoded set, so the cast
                // holds. Everything else goes straight to the spooler files.
                if (needToBeGeocoded && !alreadyGeocoded) {
                    // Check if reverse geocoding is needed
                    EQKpiBase kpiBase = (EQKpiBase) kpi;
                    geocoder.addKpi(kpiBase);
                } else {
                    spoolKpi(kpi);
                }
            } else
                EQLog.w("V3D-EQ-SPOOLER", "un authorize save kpi, user is in IDLE mode and haven't permission");
        }
    }

    public void sendKpis(@Nullable SpoolSendResultListener kpiResultWrapper, boolean isHttpEncryptionEnabled) {
        EQLog.v("V3D-EQ-SPOOLER", "sendAllKpis()");
        try {
            // The connectivity, WiFi-only and roaming checks are skipped entirely when
            // isHttpEncryptionEnabled is true.
            if (isHttpEncryptionEnabled || EQManagerUtils.checkConnectivity(getContext(), kpiProvider, getConfig().getFilter().isActive(), getConfig().getRoamingMode())) {
                sender.scheduleSpooling(kpiResultWrapper);
            }
        } catch (EQManagerUtils.WiFiModeEnabledException e) {
            // WiFi-only and roaming refusals reach the listener as functional errors. With a null
            // listener they are dropped silently.
            if (kpiResultWrapper != null) {
                kpiResultWrapper.onFunctionalError(e);
            }
        } catch (EQManagerUtils.RoamingModeEnabledException e) {
            if (kpiResultWrapper != null) {
                kpiResultWrapper.onFunctionalError(e);
            }
        }
    }

    /**
     * Init the outbox folder on the phone's storage. It is created if it doesn't exist.
     *
     * @param spoolerFolder Spooler folder path, only logged
     * @param outboxFolder  Outbox folder path
     * @return True if the outbox folder exists or was created
     */
    private boolean ensureFolders(@NonNull File spoolerFolder, @NonNull File outboxFolder) {
        EQLog.v("V3D-EQ-SPOOLER", "initFolders(" + spoolerFolder + " (" + spoolerFolder.exists() + ", " + spoolerFolder.isDirectory() + ") & " + outboxFolder + " (" + outboxFolder.exists() + ", " + outboxFolder.isDirectory() + ")");
        return outboxFolder.exists() || outboxFolder.mkdirs();
    }

    private boolean ensureFolder(@NonNull File outboxFolder) {
        EQLog.v("V3D-EQ-SPOOLER", "initFolders(" + outboxFolder + " (" + outboxFolder.exists() + ", " + outboxFolder.isDirectory() + ")");
        return outboxFolder.exists() || outboxFolder.mkdirs();
    }

    /**
     * Method called when the geocoding has been successfull
     *
     * @param kpiBase the geocoded KPI
     */
    @Override
    public void onSuccess(EQKpiBase kpiBase) {
        // The geocoded KPI is stored again so the database holds the address. It is then spooled
        // with the same folder rules as other KPIs.
        ResultManager manager = coreContext.getResultsManager();
        try {
            manager.storeKpi(kpiBase);
        } catch (EQTechnicalException e) {
            EQLog.e("V3D-EQ-SPOOLER", "Error on Saving Kpi to Database : " + e);
        }
        spoolKpi(kpiBase);
    }

    /**
     * Called in case reverse geocoding has failed. Nothing is done.
     */
    @Override
    public void onFailure() {

    }


    @Override
    public String getName() {
        return "SPOOLER";
    }

    /**
     * Task used to save one KPI instance to the disk
     */
    private class SaveKpiTask implements Runnable {

        /**
         * Instance of KPI to be saved
         */
        @NonNull
        private final EQKpiInterface kpiToSave;
        @NonNull
        private final File targetFile;
        /**
         * Number of earlier failed attempts, 0 for the first run.
         */
        private final int retryCount;

        /**
         * Constructor with a KPI param
         */
        private SaveKpiTask(@NonNull EQKpiInterface kpi, @NonNull File targetFile) {
            this(kpi, targetFile, 0);
        }

        private SaveKpiTask(@NonNull EQKpiInterface kpi, @NonNull File targetFile, int retryCount) {
            kpiToSave = kpi;
            this.targetFile = targetFile;
            this.retryCount = retryCount;
        }

        /**
         * The name is the kpi type, the creation time in ms and System.nanoTime joined by
         * underscores, e.g. type A created at 1000 with nano time 55 gives A_1000_55.kpi. The nano
         * part keeps two KPIs of the same type and millisecond from sharing a name.
         */
        @NonNull
        private String buildFileName(@NonNull Kpi kpi) {
            // Build file path
            List<String> spoolerFileNameParts = new ArrayList<>();
            spoolerFileNameParts.add(kpi.kpi_type);
            if (kpi.created_at_agent_ms != null) {
                spoolerFileNameParts.add(String.valueOf(kpi.created_at_agent_ms.value));
            } else {
                // Without an agent creation time, the save time is used.
                spoolerFileNameParts.add(String.valueOf(System.currentTimeMillis()));
            }
            spoolerFileNameParts.add(String.valueOf(System.nanoTime()));
            return TextUtils.join("_", spoolerFileNameParts) + ".kpi";
        }

        /**
         * Sum of the sizes of the files directly inside the given folder.
         */
        private long contentLength(@NonNull File folder) {
            long total = 0L;
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        total += file.length();
                    }
                }
            }
            return total;
        }

        @Override
        public void run() {
            try {
                // Convert the KPI into a ProtoBuf message
                KpiPojoAdapterFactory protoKpiAdapterFactory = KpiPojoAdapterFactory.getInstance();
                //Generate protoBuf message kpi
                Kpi kpi = protoKpiAdapterFactory.generatePojoFromKpi(kpiToSave);

                File outboxFolder = spoolerFiles.getOutboxFolder();

                // The advertising id is passed as null when the anonymous filter covers it.
                String advId = anonymousFilter.shouldBeAnonymous(AnonymousFilter.ADVERTISING_ID) ? null : advertisingIdHelper.getAdvertisingId(getContext());
                Kpi enrichedKpi = kpiEnricher.withIds(kpi, advId);

                String spoolerFileName = buildFileName(enrichedKpi);

                EQLog.v("V3D-EQ-SPOOLER", "saveKpi(" + spoolerFileName + ", " + enrichedKpi + ", " + retryCount + ", " + targetFile.toString() + ")");

                FileUtils.appendBytes(new File(targetFile, spoolerFileName), enrichedKpi.encode());

                if (contentLength(targetFile) >= 5242880L) {
                    EQLog.d("V3D-EQ-SPOOLER", "Day has changed, close file, move it to outbox, and write in a new one");
                    spoolerFiles.moveSpoolerFilesToOutbox();
                    // App-care files are moved to the outbox only while the license is active.
                    if (coreContext.getAgentInfoManager().isLicenseActive()) {
                        spoolerFiles.moveSpoolOnAppCareToOutbox();
                    }
                }

            } catch (KpiPojoAdapterFactory.PojoAdapterException e) {
                // Conversion failures are logged once and never retried, so the KPI is dropped.
                EQLog.w("V3D-EQ-SPOOLER", "Failed to convert : " + kpiToSave + ", " + kpiToSave.getClass() + " to ProtoBuf message (" + e + ")");
            } catch (Exception e) {
                // Error
                EQLog.w("V3D-EQ-SPOOLER", "Failed to save Kpi (" + e + ")");
                // Other failures are resubmitted to the executor with retryCount + 1. Counts 0 to
                // 10 give at most 11 runs before the KPI is dropped with an error log.
                if (retryCount < 10) {
                    executor.submit(new SaveKpiTask(kpiToSave, targetFile, retryCount + 1));
                } else {
                    EQLog.e("V3D-EQ-SPOOLER", "Tried to spool : " + kpiToSave + " More than ;  10 times without success (" + e + ")");
                }
            }
        }
    }
}
