/*
 * Drives the SDK kernel lifecycle on a dedicated worker thread, whose handler receives the
 * numbered messages posted by init2, start, stop, requestRestart and the KPI overload callbacks.
 * initKernel checks permissions and folders, then does one of two things. It either builds the
 * full component graph in initializeInternal2, running version migrations first, or enters limited
 * mode and releases at once. An integer status gates which calls take effect: it is read through
 * synchronized methods and written by setStatus, which also persists it to DisasterRecoveryStore.
 * getStatusCode maps that status, together with the safe mode state, to an external code, and
 * subclasses supply the KPI start and stop hooks and the release request.
 */
package com.v3d.equalcore.internal.kernel.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.acra.V3DACRA;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQCoreLifecycleCallbacks;
import com.v3d.equalcore.inpc.client.endpoint.TicketORM;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.DebugListener;
import com.v3d.equalcore.internal.DisasterRecoveryStore;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.OverloadedKpiListener;
import com.v3d.equalcore.internal.agent.ClusterIdManager;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.prefs.PreferencesCache;
import com.v3d.equalcore.internal.config.ConfigUpdateListener2;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.config.guard.GuardEngine;
import com.v3d.equalcore.internal.guard.rules.BatteryThreshold;
import com.v3d.equalcore.internal.observer.ConfigObservable;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.server.FileConfigLoader;
import com.v3d.equalcore.internal.counters.InternalCounters;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.database.DatabaseManager;
import com.v3d.equalcore.internal.database2.KpiDatabaseHelper;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;
import com.v3d.equalcore.internal.database2.TaskManagerDatabase;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.handler.KernelHandler;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.licence.LicenseStore;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.d.SnapshotStore;
import com.v3d.equalcore.internal.spooler.KpiSpooler2;
import com.v3d.equalcore.internal.spooler.PendingKpiStore;
import com.v3d.equalcore.internal.taskmanager.SchedulerSingleton;
import com.v3d.equalcore.internal.taskmanager.TaskManager;
import com.v3d.equalcore.internal.scheduling.TaskFactory;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;
import com.v3d.equalcore.internal.webservice.endpoint.CustomerWebService;

import java.io.File;

public abstract class Kernel extends ContextWrapper implements DebugListener, OverloadedKpiListener {
   /**
    * Name of the SharedPreferences file opened in the constructor, which holds the stored SDK
    * version under the key below.
    */
   public static String killProtectionPrefsName = "com.v3d.eqcore.KILL_PROTECTION_SHARED_PREF";
   /**
    * Used as a key inside that file, not as a file name; its int value is the SDK version recorded
    * by the last full initialization, read as -1 when absent.
    */
   public static String sdkVersionPrefsName = "com.v3d.eqcore.SDK_VERSION_SHARED_PREF";
   /**
    * Static, so every Kernel instance shares it: the first init2 call with isDynamic true sets it,
    * nothing in this class resets it, and it is passed to each KernelManager.
    */
   protected static boolean initRequested;
   @Nullable
   protected EQCoreLifecycleCallbacks lifecycleCallbacks;
   @NonNull
   protected final SafeModeManager safeModeManager;
   @NonNull
   protected final DefaultConfig customerConfig;
   @NonNull
   protected final KernelThread workerThread;
   @NonNull
   protected final KernelHandler handler;
   @NonNull
   protected final FileStorage fileStorage;
   @NonNull
   protected final PermissionChecker storageManager;
   /**
    * Created in initializeInternal2 and nulled by release, with the same lifetime as kernelCore,
    * dataAggregator, customerBridge and kernelObserver, so each of these can be null before
    * initialization or after release.
    */
   @Nullable
   private LicenseManager serviceController;
   @Nullable
   protected ManagerRegistry kernelCore;
   @Nullable
   protected TaskManager dataAggregator;
   @NonNull
   protected final BroadcastSender inpcServer;
   @Nullable
   protected Notification notification;
   protected WebServiceRegistry customerBridge;
   @NonNull
   protected final SharedPreferences prefs;
   @Nullable
   protected KernelManager kernelObserver;
   @NonNull
   protected KernelMode mode;
   /**
    * This class writes only 0, 10, 20, 30 and 50 here; start and getStatusCode also test for 40,
    * which this class never writes.
    */
   private int status;

   /**
    * Builds the FileStorage from the same context and delegates to the full constructor.
    */
   public Kernel(@NonNull Context context, @NonNull DefaultConfig customerConfig, @NonNull SafeModeManager safeModeManager, @NonNull BroadcastSender inpcServer, @NonNull KernelMode mode) {
      this(context, customerConfig, safeModeManager, inpcServer, new FileStorage(context), mode);
   }

   public Kernel(@NonNull Context context, @NonNull DefaultConfig customerConfig, @NonNull SafeModeManager safeModeManager, @NonNull BroadcastSender inpcServer, @NonNull FileStorage fileStorage, @NonNull KernelMode mode) {
      super(context);
      this.safeModeManager = safeModeManager;
      this.customerConfig = customerConfig;
      this.fileStorage = fileStorage;
      this.mode = mode;
      this.inpcServer = inpcServer;
      this.storageManager = new PermissionChecker(context);
      // Started before its looper is fetched on the next line, so the handler processes its
      // messages on this thread, named from the mode, rather than on the caller's thread.
      this.workerThread = new KernelThread("KERNEL_" + mode);
      this.workerThread.start();
      this.handler = new KernelHandler(this, this.workerThread.getLooper());
      // Mode 0 is Context.MODE_PRIVATE.
      this.prefs = context.getSharedPreferences(killProtectionPrefsName, 0);
   }

   /**
    * Any stored value other than the current build's number counts as a change: -1 on a first run,
    * an older build, and also a higher stored number after a downgrade.
    */
   private boolean isSdkVersionChanged(int oldVersion) {
      EQLog.d("Kernel", "checkSdkVersion old = " + oldVersion + ", new = 907010021");
      return oldVersion != 907010021;
   }

   @SuppressLint("ApplySharedPref")
   void runMigrations(int oldVersion, @Nullable SharedPreferences prefs, @NonNull Context context, @NonNull SafeModeManager safeModeManager) {
      safeModeManager.deactivateSafeMode();

      // Migrate shared pref toggle
      if(oldVersion < 800010006) {
         if (oldVersion != -1) {
            EncryptedDatabaseHelper.encryptSdkDatabases(context);
         }
         // The default from the customer config is written only when the key is missing, which
         // keeps any earlier user choice; commit writes synchronously, which is what the lint
         // suppression covers.
         if(prefs != null && !prefs.contains("data_collect_enabled")){
            prefs.edit().putBoolean("data_collect_enabled",
                    customerConfig.getDataCollect()).commit();
         }
      }

      // Delete the old config file
      if (oldVersion != -1 && oldVersion < 900000000) {
         FileConfigLoader fileConfigLoader = new FileConfigLoader(context);
         fileConfigLoader.deleteFile();
      }

      if(oldVersion != -1 && oldVersion < 901070014)
         EncryptedDatabaseHelper.encryptCubeDatabase(context);

      if(oldVersion != -1 && oldVersion < 905000027) new SnapshotStore(getApplicationContext()
              .getFilesDir()).deleteAllSnapshots();
   }

   @SuppressLint("ApplySharedPref")
   private void migrateLegacyData(int oldVersion) {
      // Reads the user preference file through the base context and hands it to runMigrations
      // together with the kernel's own safe mode manager.
      SharedPreferences prefs = getBaseContext().getSharedPreferences("com.v3d.eqcore.user_prefs", Context.MODE_PRIVATE);
      runMigrations(oldVersion, prefs, getBaseContext(), safeModeManager);
   }

   private boolean hasRequiredPermissions() {
      // checkFolders logs a false result as missing INTERNET and WAKE_LOCK permissions.
      return this.storageManager.checkPermissions("android.permission.INTERNET", "android.permission.WAKE_LOCK");
   }

   /**
    * Returns false, with status set to 0, only when the permission check fails or the internal
    * folder cannot be made. External storage is best effort: a null directory, a failed mkdirs or
    * an EQTechnicalException is only logged, and the result stays true.
    */
   private boolean checkFolders() {
      if(!this.hasRequiredPermissions()) {
         EQLog.i("Kernel", "Missing INTERNET and WAKE_LOCK permission to run, SDK stop now");
         this.setStatus(0);
         return false;
      } else {
         File msStorageDir = this.fileStorage.getFilesDir();
         EQLog.d("Kernel", "Init folders (" + msStorageDir + ")");
         // mkdirs is attempted only when the folder is missing; if that attempt fails,
         // initialization stops.
         if(!msStorageDir.exists() && !msStorageDir.mkdirs()) {
            EQLog.i("Kernel", "Can\'t create folder " + msStorageDir + ", SDK stop now");
            this.setStatus(0);
            return false;
         } else {
            try {
               File externalDir = this.fileStorage.getExternalStorage();
               EQLog.d("Kernel", "Init folders (" + externalDir + ")");
               if(externalDir != null) {
                  if(!externalDir.exists() && !externalDir.mkdirs()) {
                     EQLog.w("Kernel", "Can\'t create folder " + externalDir);
                  }
               } else {
                  EQLog.w("Kernel", "No External Storage Found");
               }
            } catch (EQTechnicalException exception) {
               EQLog.w("Kernel", exception.getLocalizedMessage());
            }

            return true;
         }
      }
   }

   /**
    * Called by initLimitedMode with LIMITED_MODE.
    */
   protected abstract void onKpiStopped(EQKpiEvents event);

   /**
    * Called by restart with DQA_STOPPED_OR_KILLED before start runs.
    */
   public abstract void onKpiStarted(EQKpiEvents event);

   public abstract void onReleaseRequested();

   /**
    * Only forwards a permission change to the registry; before initialization or after release it
    * does nothing.
    */
   public void pauseServices() {
      if(this.kernelCore != null) {
         this.kernelCore.alertPermissionsChanged();
      }

   }

   /**
    * Maps the internal status and safe mode state to an external code, giving 0 for any status not
    * listed. Examples: 20 gives 1 if the registry exists and its license is active, else 2. 30
    * always gives 1. 40 or 50 give 4 in SAFE_MODE and 3 otherwise. 0 or 10 give 5 only in
    * LIMITED_MODE.
    */
   public int getStatusCode() {
      int statusCode = 0;
      switch (getStatus()) {
         case 0:
         case 10:
            if(this.safeModeManager.getState().equals(SafeModeState.LIMITED_MODE)) {
               statusCode = 5;
            }
            break;
         case 20:
            statusCode = this.kernelCore != null && this.kernelCore.getNetworkState().getClusterStatus().isLicenseActive()?1:2;
            break;
         case 30:
            statusCode = 1;
            break;
         case 40:
         case 50:
            if(this.safeModeManager.getState().equals(SafeModeState.SAFE_MODE)) {
               statusCode = 4;
            } else {
               statusCode = 3;
            }
      }

      return statusCode;
   }

   /**
    * Compares each argument with getStatusCode rather than the raw status, recomputing the code
    * for every element; an empty argument list returns false. Example: isStatusOneOf(3, 4) is true
    * at status 50, whatever the safe mode state.
    */
   public boolean isStatusOneOf(int... statusArray) {
      int[] statuses = statusArray;
      int length = statusArray.length;

      for(int index = 0; index < length; ++index) {
         int currentStatus = statuses[index];
         if(currentStatus == this.getStatusCode()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Synchronized on the same monitor as init2, initKernel, release, start and stop, so it waits
    * while any of them runs.
    */
   public synchronized int getStatus() {
      return this.status;
   }

   /**
    * Null before initialization and after release.
    */
   @Nullable
   public TaskManager getCubeManager() {
      return this.dataAggregator;
   }

   @Nullable
   public ConfigSettings getAgentManager() {
      // Null whenever kernelObserver is, that is before initialization or after release.
      return this.kernelObserver != null ?this.kernelObserver.getConfigurationManager():null;
   }

   /**
    * Only a call at status 0 moves to 10 and posts message 50; callbacks and notification are
    * stored before posting so the handler can use them. A later call at 20, 30 or 40 replaces the
    * callbacks and reports onInitialized at once on the caller's thread. At 10 or 50 it only logs,
    * and the new callbacks are dropped.
    */
   public synchronized void init2(@NonNull EQCoreLifecycleCallbacks callbacks, boolean isDynamic, @Nullable Notification notification) {
      EQLog.benchmark("Kernel::init()" + System.currentTimeMillis(), () -> {
         if(this.status < 10) {
            this.setStatus(10);
            if(!initRequested) {
               initRequested = isDynamic;
            }

            this.lifecycleCallbacks = callbacks;
            this.notification = notification;
            this.handler.sendMessage(this.handler.obtainMessage(50));
         } else {
            EQLog.w("Kernel", "Kernel is already initialized (" + this.status + ")");
            if(this.status == 20 || this.status == 30 || this.status == 40) {
               this.lifecycleCallbacks = callbacks;
               callbacks.onInitialized();
            }
         }

         return null;
      });
   }

   /**
    * A folder failure has already set status 0, so only onStopped(4) remains to be reported.
    * Otherwise DISABLED and SAFE_MODE get the full initialization and LIMITED_MODE takes the
    * limited path. The switch has no default, so any other state leaves everything unchanged.
    */
   public synchronized void initKernel() {
      EQLog.benchmark("Kernel::initInternal()" + System.currentTimeMillis(), () -> {
         if(!this.checkFolders()) {
            if(this.lifecycleCallbacks != null) {
               this.lifecycleCallbacks.onStopped(4);
            }

            return null;
         } else {
            switch (this.safeModeManager.getState()) {
               case DISABLED:
               case SAFE_MODE:
                  this.initializeInternal2();
                  break;
               case LIMITED_MODE:
                  this.initLimitedMode();
            }

            return null;
         }
      });
   }

   private void initLimitedMode() {
      EQLog.i("Kernel", "initInternalLimitedMode()");
      // Status is set to 0 before release is called because release returns early at 30 or above;
      // release then quits the worker thread and reports onReleased, and only after that does
      // onStopped(3) follow.
      this.setStatus(0);
      this.onKpiStopped(EQKpiEvents.LIMITED_MODE);
      this.release();
      if(this.lifecycleCallbacks != null) {
         this.lifecycleCallbacks.onStopped(3);
      }

   }

   /**
    * Builds components in dependency order, and status 20 is set only at the end. The order is
    * migrations, cube database, license objects, KernelManager, web services, LicenseManager,
    * TaskManager, ManagerRegistry, then TaskFactory.
    */
   private void initializeInternal2() {
      EQLog.i("Kernel", "initializeInternal(" + this.safeModeManager.getState() + ")");
      Context context = this.getApplicationContext();
      int oldVersion = this.prefs.getInt(sdkVersionPrefsName, -1);
      boolean sdkVersionChanged = this.isSdkVersionChanged(oldVersion);
      if(sdkVersionChanged) {
         this.migrateLegacyData(oldVersion);
      }

      // The new version is written only after the migrations return, so if the process dies before
      // this write lands, the old value remains and the migrations run again on the next
      // initialization.
      this.prefs.edit().putInt(sdkVersionPrefsName, 907010021).apply();
      // Must come before CubeDatabaseManager.getInstance() below, which reads the data store.
      CubeDatabaseManager.initialize(context.getApplicationContext());
      LicenseProvider parameter = new LicenseProvider(context, this.customerConfig);
      LicenseStore accountStore = new LicenseStore(context, parameter);
      SchedulerSingleton scheduler = SchedulerSingleton.getInstance();
      ClusterIdManager clusterIdManager = new ClusterIdManager(context, this.customerConfig.getClusterIdProvider(), this.storageManager, parameter, accountStore, this);
      ConfigObservable observable = ConfigObservable.getInstance();
      // The handler was built on the worker thread's looper, so this looper, threadLooper and
      // workerLooper below are all the same looper.
      Looper looper = this.handler.getLooper();
      BatteryThreshold kernelConfig = new BatteryThreshold();
      DefaultConfig kernelConfiguration = this.customerConfig;
      this.kernelObserver = new KernelManager(context, looper, parameter, accountStore, kernelConfiguration, this.inpcServer, this.storageManager, this.mode, initRequested, this.notification, kernelConfig, observable);
      // Registered with the shared observable here and removed again in release.
      observable.addObserver(this.kernelObserver);
      KernelConfiguration configuration = this.kernelObserver.getConfig();
      this.customerBridge = new WebServiceRegistry(configuration.getLicenseState(), this.customerConfig, parameter);
      CustomerWebService customerWebService = (CustomerWebService)this.customerBridge.getService("customer");
      Looper threadLooper = this.workerThread.getLooper();
      this.serviceController = new LicenseManager(context, parameter, accountStore, this, threadLooper, customerWebService);
      EQKpiBuilder.init(this.kernelObserver, configuration);
      DatabaseManager dataStore = CubeDatabaseManager.getInstance().getDataStore();
      TaskManagerDatabase kpiDbHelper = dataStore.getTaskManagerDatabase();
      KernelManager agentManager = this.kernelObserver;
      // The task factory cannot be passed yet because it needs the ManagerRegistry, so it is
      // attached later with setTaskFactory.
      this.dataAggregator = new TaskManager(kpiDbHelper, context, scheduler, agentManager, this.storageManager, this.mode, this.handler);
      // On any version change the task manager is cleared. Tickets are copied into Room when the
      // old version is below 907000012, which includes -1, so a first run copies them too.
      if(sdkVersionChanged) {
         this.dataAggregator.clearAll();
         if(oldVersion < 907000012) {
            // Migrate old config tickets
            KpiDatabaseHelper configDbHelper = dataStore.getKpiDatabase();
            (new TicketORM(configDbHelper)).copyTicketsToRoom(context);
         }
      }

      // serviceController was assigned above, so it is non-null here.
      V3DACRA.putCustomData("DqaId", this.serviceController.getDqaInfo().getDqaId());
      V3DACRA.putCustomData("Portal", String.valueOf(configuration.getLicenseState().getPrimaryUrl()));
      InternalCounters internalCounters = new InternalCounters();
      File spoolerFolder = KpiSpooler2.getSpoolerFolder(context);
      PendingKpiStore pendingKpis = new PendingKpiStore(context, spoolerFolder);
      DefaultConfig defaultConfig = this.customerConfig;
      Looper workerLooper = this.workerThread.getLooper();
      PreferencesCache preferencesCache = new PreferencesCache(context);
      LicenseManager licenseManager = this.serviceController;
      KernelManager configManager = this.kernelObserver;
      TaskManager taskManager = this.dataAggregator;
      WebServiceRegistry webServiceRegistry = this.customerBridge;
      GuardEngine engine = configManager.getHelper();
      BroadcastSender inpcServer = this.inpcServer;
      KernelManager kernelManager = this.kernelObserver;
      this.kernelCore = new ManagerRegistry(context, defaultConfig, workerLooper, internalCounters, preferencesCache, licenseManager, configManager, clusterIdManager, taskManager, webServiceRegistry, engine, this, this, this, inpcServer, kernelConfig, kernelManager, pendingKpis);
      // kernelObserver is set at this point, so this is null only if it has no configuration
      // manager; the settings receive the registry created just above.
      ConfigSettings configSettings = this.getAgentManager();
      if(configSettings != null) {
         configSettings.setServiceContext(this.kernelCore);
      }

      boolean httpEncryption = this.customerConfig.isHttpEncryption();
      boolean kpiCompression = this.customerConfig.isKpiCompression();
      KpiAnonymousFilter anonymousFilter = new KpiAnonymousFilter(this.customerConfig.isAnonymous(), this.customerConfig.getNonAnonymizedFields());
      KpiSpooler2 spoolerV2 = new KpiSpooler2(context, clusterIdManager, this.serviceController, pendingKpis, anonymousFilter);
      // Takes the registry and its provider manager, so kernelCore must be built before this line.
      TaskFactory taskFactory = new TaskFactory(context, this.customerConfig, this.kernelCore, this.kernelCore.getProviderManager(), internalCounters, this.customerBridge, spoolerV2, this.kernelObserver, looper, this.inpcServer, httpEncryption, kpiCompression);
      this.dataAggregator.setTaskFactory(taskFactory);
      // Status 20 is reached only once every component, including the task factory, is in place.
      this.setStatus(20);
      if(this.lifecycleCallbacks != null) {
         this.lifecycleCallbacks.onInitialized();
      }

   }

   public void requestRestart() {
      // Posts message 400 and returns immediately; the work runs on the worker thread.
      this.handler.sendMessage(this.handler.obtainMessage(400));
   }

   @Override
   public void restart() {
      // The boolean that start returns is not used here.
      EQLog.benchmark("restart", () -> {
         this.onKpiStarted(EQKpiEvents.DQA_STOPPED_OR_KILLED);
         this.start();
         return null;
      });
   }

   public synchronized void release() {
      EQLog.benchmark("Kernel::release", () -> {
         // Refused at 30 or above, so release proceeds only from status 0, 10 or 20.
         if(this.status >= 30) {
            EQLog.w("Kernel", "Kernel is not ready to be released (" + this.status + ")");
            return null;
         } else {
            // quitSafely is used from API 18 on, and plain quit on older devices.
            if(Build.VERSION.SDK_INT >= 18) {
               this.workerThread.quitSafely();
            } else {
               this.workerThread.quit();
            }

            // Each component is shut down and then nulled, so a second release skips it.
            if(this.serviceController != null) {
               this.serviceController.refresh();
               this.serviceController = null;
            }

            if(this.kernelCore != null) {
               this.kernelCore.releaseManagers();
               this.kernelCore = null;
            }

            if(this.kernelObserver != null) {
               ConfigObservable.getInstance().deleteObserver(this.kernelObserver);
               this.kernelObserver = null;
            }

            this.customerBridge = null;
            if(this.dataAggregator != null) {
               this.dataAggregator.refresh();
               this.dataAggregator = null;
            }

            this.kernelCore = null;
            // The status drops to 0 before onReleased, so a callback that reads it sees the
            // released state.
            this.setStatus(0);
            if(this.lifecycleCallbacks != null) {
               this.lifecycleCallbacks.onReleased();
            }

            return null;
         }
      });
   }

   public synchronized boolean start() {
      return ((Boolean)EQLog.benchmark("Kernel::start", () -> {
         // At 40 the status is left alone and only a started callback fires. When safe mode is
         // DISABLED, the current config is re-injected and onStarted is called; otherwise
         // onStartedSafeMode is called. True is returned even when no callbacks are set.
         if(this.status == 40) {
            if(this.lifecycleCallbacks != null) {
               if(this.safeModeManager.getState().equals(SafeModeState.DISABLED)) {
                  if(this.dataAggregator != null && this.kernelObserver != null) {
                     this.dataAggregator.injectConfiguration(this.kernelObserver.getConfig());
                  }

                  this.lifecycleCallbacks.onStarted();
               } else {
                  this.lifecycleCallbacks.onStartedSafeMode();
               }
            }

            return Boolean.valueOf(true);
         } else if(this.kernelCore == null || this.kernelCore.getNetworkState().getClusterStatus().isLicenseActive()) {
            this.setStatus(30);
            this.handler.sendMessage(this.handler.obtainMessage(100));
            return Boolean.valueOf(true);
         } else {
            return Boolean.valueOf(false);
         }
      })).booleanValue();
   }

   public synchronized boolean stop(@NonNull EQKpiEvents sdkStatus) {
      return ((Boolean)EQLog.benchmark("Kernel::stop" + sdkStatus, () -> {
         // Any status below 50 is accepted. The status becomes 50 at once and message 300 carries
         // sdkStatus, so a second stop returns false.
         if(this.status >= 50) {
            EQLog.w("Kernel", "Can\'t stop Kernel in the current state (" + this.status + ")");
            return Boolean.valueOf(false);
         } else {
            this.setStatus(50);
            this.handler.sendMessage(this.handler.obtainMessage(300, sdkStatus));
            return Boolean.valueOf(true);
         }
      })).booleanValue();
   }

   @Override
   public void onKpiRestored(ConfigUpdateListener2 listener) {
      // Message 500 carries the listener as its object, with both int arguments set to -1.
      this.handler.sendMessage(this.handler.obtainMessage(500, -1, -1, listener));
   }

   /**
    * Compares the package versionName with the version held by the cluster status; a null or
    * different stored value triggers onApplicationVersionUpgraded2. Example: a stored 1.2 with
    * package 1.3 calls it with (1.2, 1.3). Nothing happens without a registry, and any exception,
    * including one from the upgrade path, is swallowed.
    */
   protected void checkApplicationVersion2() {
      EQLog.d("Kernel", "checkApplicationVersion()");

      try {
         Context baseContext = this.getBaseContext();
         String newVersionName = baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(), 0).versionName;
         EQLog.i("Kernel", "App version from package : " + newVersionName);
         if(this.kernelCore != null) {
            EQLog.i("Kernel", "App version from license : " + this.kernelCore.getNetworkState().getClusterStatus().getParameters());
            if(this.kernelCore.getNetworkState().getClusterStatus().getParameters() == null || !this.kernelCore.getNetworkState().getClusterStatus().getParameters().equals(newVersionName)) {
               this.onApplicationVersionUpgraded2(this.kernelCore.getNetworkState().getClusterStatus().getParameters(), newVersionName);
            }
         }
      } catch (Exception ignored) {
         ;
      }

   }

   @Override
   public void onKpiOverloaded(ConfigUpdateListener2 listener) {
      // Same pattern as onKpiRestored, using message 600.
      this.handler.sendMessage(this.handler.obtainMessage(600, -1, -1, listener));
   }

   protected void setStatus(int status) {
      EQLog.d("Kernel", String.format("setStatus " + status));
      // Persisted to DisasterRecoveryStore before the field itself is updated.
      DisasterRecoveryStore.getInstance(this.getBaseContext()).setKernelStatus(status);
      this.status = status;
   }

   /**
    * Reached only from checkApplicationVersion2 with kernelCore non-null, which the unchecked use
    * below relies on. It then dispatches a boot KPI flagged AGENT_UPDATE, with isResult set to
    * false in its bundle.
    */
   private void onApplicationVersionUpgraded2(String oldVersion, String newVersion) {
      EQLog.d("Kernel", "onApplicationVersionUpgraded(), from old version : " + oldVersion + " ; to new version : " + newVersion);
      if(this.kernelCore != null) {
         this.kernelCore.getNetworkState().getParameter(newVersion);
      }

      Bundle bundle = new Bundle();
      bundle.putSerializable("isResult", Boolean.valueOf(false));
      KpiDispatcher.finalizeTask(new ResultEnvelope(EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.AGENT_UPDATE, this.kernelCore.getProviderManager()), bundle), this.kernelCore);
   }

   @Nullable
   public ManagerRegistry getCustomerState() {
      return this.kernelCore;
   }
}
