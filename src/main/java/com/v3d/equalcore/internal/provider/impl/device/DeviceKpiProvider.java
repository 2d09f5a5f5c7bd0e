/*
 * Fills three kinds of KPI parts with device details. enrichKpi routes a device part to
 * fillDeviceKpi, a memory part to fillMemoryKpi and a device-information part to
 * fillDeviceInformation, and throws for any other type. fillDeviceKpi gathers build constants,
 * telephony identifiers, storage, screen, installer, root state, cluster-id health, opt-in, SIM,
 * permission and agreement data. It asks the anonymous filter before each identifier that may be
 * withheld. Separately, onEnable registers a receiver for two power-off broadcasts and turns each
 * into a DEVICE_POWER_OFF event dispatched without a snapshot, and onDisable unregisters it and
 * clears the running flag.
 */
package com.v3d.equalcore.internal.provider.impl.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.agent.ClusterIdManager;
import com.v3d.equalcore.internal.agent.cluster.ClusterIdGenerator;
import com.v3d.equalcore.internal.agent.cluster.imei.ImeiClusterIdGenerator;
import com.v3d.equalcore.internal.agent.cluster.ssaid.SsaidClusterIdGenerator;
import com.v3d.equalcore.internal.agreement.AgreementManager;
import com.v3d.equalcore.internal.configuration.customer.ClusterIdProvider;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.ClusterCriteria;
import com.v3d.equalcore.internal.config.settings.UserPreferences;
import com.v3d.equalcore.internal.enums.Permissions;
import com.v3d.equalcore.internal.kpi.DeviceInformationKpiPart;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.AgreementKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQDeviceKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQMemoryKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQDeviceStateChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiMacAddressReader;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.settings2.OverloadedKpiSettings;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * KPIProvider for "static" values.
 * That are values changed rarely (Manufacturer, OS version...)
 *
 */
public class DeviceKpiProvider extends KpiProvider<ClusterCriteria> {

    /**
     * Used to retrieve SIM information
     */
    @NonNull
    private final SimInformationWrapper simProvider;

    /**
     * Reads the Wi-Fi MAC address. It is consulted only in fillDeviceInformation, and only when
     * the anonymous filter allows it.
     */
    @NonNull
    private final WifiMacAddressReader wifiProvider;

    /**
     * Used to retrieve the agreements
     */
    @NonNull
    private final AgreementManager agreementManager;

    /**
     * fillDeviceKpi uses this only to test whether cluster-id resolution succeeds; the resolved id
     * itself is discarded.
     */
    @NonNull
    private final ClusterIdManager clusterIdGenerator;

    /**
     * Built in the constructor from the same context and permission checker. Supplies the model,
     * manufacturer, OS release and app version.
     */
    @NonNull
    private final DeviceInfo deviceInfo;

    /**
     * Source of the agent settings whose overloaded INF305 value can replace the reported IMEI.
     */
    @NonNull
    private final ManagerRegistry configProvider;

    /**
     * Decides for each identifier (MAC address, IMEI, UID) whether it must be left out of the KPI.
     */
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    /**
     * Supplies the data-collection opt-in flag, which is reported as 1 or 0.
     */
    @NonNull
    private final UserPreferences optInManager;
    /**
     * Receives the shutdown broadcasts.
     */
    private BroadcastReceiver shutdownReceiver;

    /**
     * Constructor
     * @param ctx app context
     * @param filter the filter
     * @param kernelManager the kernel agent
     * @param permissionChecker permission checker
     * @param snapshotCallback the callback
     * @param providerService the provider service
     * @param locationProvider the location provider
     * @param looper the looper
     */
    public DeviceKpiProvider(@NonNull Context ctx,
                             @NonNull ClusterCriteria filter,
                             @NonNull KpiAnonymousFilter anonymousFilter,
                             @NonNull KernelManager kernelManager, @NonNull PermissionChecker permissionChecker,
                             @NonNull ManagerRegistry configProvider,
                             @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                             @NonNull ClusterIdManager clusterIdGenerator,
                             @NonNull KpiProviderService providerService,
                             @NonNull LocationClient locationProvider,
                             @NonNull Looper looper,
                             @NonNull WifiMacAddressReader wifiProvider) {
        super(ctx, filter, kernelManager, permissionChecker, providerService, locationProvider, looper, snapshotCallback, 1);
        this.wifiProvider = wifiProvider;
        this.deviceInfo = new DeviceInfo(ctx, permissionChecker);
        this.agreementManager = new AgreementManager(ctx, providerService);
        this.simProvider = new SimInformationWrapper(ctx, anonymousFilter);
        this.clusterIdGenerator = clusterIdGenerator;
        this.configProvider = configProvider;
        this.anonymousFilter = anonymousFilter;
        this.optInManager = new UserPreferences(ctx);
    }

    /**
     * @param filter the filter
     * @return the vendor for package name found, null otherwise
     */
    private @Nullable VendorPackageName findVendorPackageName(final @NonNull String filter) {
        // Linear scan over the enum comparing exact package names. The first match wins, and null
        // means the installer is not listed.
        for(VendorPackageName vendorPackageName : VendorPackageName.values()) {
            if (vendorPackageName.getPackageName().equals(filter)) {
                return vendorPackageName;
            }
        }

        return null;
    }

    /**
     * @return baseband version
     */
    private String getImportance() {
        // Returns the radio firmware version string from Build, which can be null when the device
        // reports none.
        return Build.getRadioVersion();
    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface kpi) {

        // Dispatch is by runtime type, checked in this order. A part matching none of the three
        // types reaches the exception below.
        if (kpi instanceof EQDeviceKpiPart) {
            return fillDeviceKpi((EQDeviceKpiPart) kpi);

        } else if (kpi instanceof EQMemoryKpiPart) {
            return fillMemoryKpi((EQMemoryKpiPart) kpi);

        } else if (kpi instanceof DeviceInformationKpiPart) {
            return fillDeviceInformation((DeviceInformationKpiPart) kpi);

        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean isSupported(EQKpiInterface eqKpi) {
        // Both queries are unsupported by this provider and throw whenever called.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isReleasable(EQKpiInterface externalKpi) {
        throw new UnsupportedOperationException();
    }

    /**
     * return integer (1 = Play Store / 2 = Other Store)
     *
     * @param packageName store origin
     * @return integer
     */
    int getInstallerType(@Nullable String packageName) {
        // Example: "com.android.vending" maps to GOOGLE and returns 1. The other enum entry has no
        // case in the switch and falls through to 2, as do null and any unlisted name.
        EQLog.i("V3D-EQ-DEVICE", "getSourceOrigin: "+packageName);

        if (packageName != null) {
            EQLog.i("V3D-EQ-DEVICE", "Name installer PackageName: " + packageName);
            VendorPackageName vendorPackageName = findVendorPackageName(packageName);

            if (vendorPackageName != null) {
                switch (vendorPackageName) {
                    case GOOGLE:
                        return 1; // Play Store
                }
            } else {
                EQLog.i("V3D-EQ-DEVICE", "Vendor Package Name not found with installer:" + packageName);
            }

        }

        return 2; // Other Store
    }

    /**
     * Convert the IMEI to an IMEI prefix.
     *
     * @param imei - the IMEI to convert, must not be NULL
     * @return IMEI prefix
     */
    @Nullable String getImeiPrefix(@NonNull String imei) {
        // Keeps the first 8 characters; for example, "35123456789012" gives "35123456". A string
        // shorter than 8 characters yields null rather than a partial prefix.
        if (imei.length() >= 8) {
            return imei.substring(0, 8);
        }

        return null;
    }

    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        HashSet<EQKpiEvents> result = new HashSet<>();
        // DEVICE_POWER_OFF is the only event advertised, and it is dispatched from the shutdown
        // receiver created in onEnable.
        result.add(EQKpiEvents.DEVICE_POWER_OFF);
        return result;
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies () {
        ArrayList<Class<? extends EQKpiInterface>> ret = new ArrayList<>(1);
        // These three part classes are exactly the types enrichKpi accepts.
        ret.add(EQDeviceKpiPart.class);
        ret.add(EQMemoryKpiPart.class);
        ret.add(DeviceInformationKpiPart.class);
        return ret;
    }

    @Override
    public boolean isEnabledByConfig () {
        return getConfig().isActive();
    }

    @Override
    public void onEnable () {
        // When the configuration is inactive, nothing is registered and the running flag is left
        // unchanged.
        if (isEnabledByConfig()) {
            shutdownReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action is re-checked because the one receiver is registered under two
                    // filters. The action string is copied into the event, and the timestamp is
                    // wall-clock milliseconds.
                    if(intent != null && (Intent.ACTION_SHUTDOWN.equals(intent.getAction())
                            || "android.intent.action.QUICKBOOT_POWEROFF".equals(intent.getAction()))) {
                        EQDeviceStateChanged data = new EQDeviceStateChanged(intent.getAction());
                        dispatchEventWithoutSnapshot(EQKpiEvents.DEVICE_POWER_OFF, data, System.currentTimeMillis());
                    }
                }
            };

            // The same receiver is registered twice, once per action. The single
            // unregisterReceiver call in onDisable removes both registrations.
            getAppContext().registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
            getAppContext().registerReceiver(shutdownReceiver, new IntentFilter("android.intent.action.QUICKBOOT_POWEROFF"));

            running.set(true);
        } else {
            EQLog.i("V3D-EQ-DEVICE", "Service disabled");
        }
    }

    @Override
    public void onDisable () {
        if (shutdownReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That case is ignored so an already-removed receiver does not make
                // onDisable fail.
                getAppContext().unregisterReceiver(shutdownReceiver);
            } catch (IllegalArgumentException e) {
                //already disabled
            }

            // Clearing the field makes a later onDisable skip unregistration, and onEnable always
            // creates a fresh receiver.
            shutdownReceiver = null;
        }

        running.set(false);
    }

    public DeviceInformationKpiPart fillDeviceInformation(final DeviceInformationKpiPart kpiPart) {
        // The MAC address is set only when the filter does not mark it anonymous; otherwise the
        // part keeps whatever value it already held.
        if(!anonymousFilter.shouldBeAnonymous(AnonymousFilter.WIFI_DEVICE_MAC_ADDRESS)) {
            kpiPart.setWifiDeviceMacAddress(wifiProvider.readMacAddress());
        }

        return kpiPart;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private EQDeviceKpiPart fillDeviceKpi(final EQDeviceKpiPart kpiPart) {
        // Fill basic info
        PackageManager pm = getAppContext().getPackageManager();
        kpiPart.setModel(deviceInfo.getModel());

        kpiPart.setOsVersion(deviceInfo.getOsRelease());
        // OS build, and kernel version below, are explicitly set to null rather than filled.
        kpiPart.setOsBuild(null);

        kpiPart.setOsSdkVersion(Build.VERSION.SDK_INT);

        kpiPart.setKernelVersion(null);
        kpiPart.setManufacturer(deviceInfo.getManufacturer());

        kpiPart.setFirmware(Build.FINGERPRINT);

        // IMEI
        if (permissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            // This block runs only with READ_PHONE_STATE. Without it, or with no telephony
            // service, the type allocation code and IMEI are left unset.
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // From Android Q the TAC comes straight from the telephony service. The IMEI is
                // set only from an overloaded INF305 setting, so with no override it stays unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    kpiPart.setTypeAllocationCode(telephonyManager.getTypeAllocationCode());
                    if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.IMEI)) {
                        OverloadedKpiSettings settings = configProvider.getAgentSettingsManager();
                        if (settings.isOverloadedKpi("INF305")) {
                            kpiPart.setDeviceIMEI(settings.getKpiValue("INF305"));
                        }
                    }
                } else {
                    String deviceID;
                    // Before Q the id is read directly: getImei from O onward, getDeviceId before
                    // that. Its first 8 characters become the TAC through getImeiPrefix.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceID = telephonyManager.getImei();

                    } else {
                        deviceID = telephonyManager.getDeviceId();
                    }

                    // A null id leaves the TAC unset. An id shorter than 8 characters sets the TAC
                    // to null.
                    if (deviceID != null) {
                        kpiPart.setTypeAllocationCode(getImeiPrefix(deviceID));
                    }

                    // The raw id is reported unless an INF305 override exists, in which case the
                    // configured value replaces it. A null id with no override sets the IMEI to
                    // null.
                    if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.IMEI)) {
                        String imei = deviceID;
                        OverloadedKpiSettings settings = configProvider.getAgentSettingsManager();
                        if (settings.isOverloadedKpi("INF305")) {
                            imei = settings.getKpiValue("INF305");
                        }
                        kpiPart.setDeviceIMEI(imei);
                    }
                }
            }
        }

        if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.UID)) {
            // ANDROID_ID is reported as the device UID unless the filter anonymizes UID.
            kpiPart.setDeviceUID(Settings.Secure.getString(getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        }

        kpiPart.setDqaVersionCode(deviceInfo.getVersionCode());
        kpiPart.setDqaVersionName(deviceInfo.getVersionName());

        kpiPart.setRadioLayerVersion(getImportance());

        // Locale.UK pins the decimal separator to a dot in the log lines. The pattern keeps at
        // most two decimals, so 12345.678 prints as 12345.68.
        DecimalFormat sizeDf = (DecimalFormat) NumberFormat.getInstance(Locale.UK);
        sizeDf.applyPattern("###.##");

        // Both sizes from DeviceUtils are divided by 1000 before they are stored. The free
        // percentage is free*100/total; for example, 32000 total and 8000 free give 25. Because
        // this is double arithmetic, a zero total yields NaN or Infinity instead of throwing.
        double totalSize = DeviceUtils.getInternalSize() / 1000d;
        double freeSpace = DeviceUtils.getInternalFreeSpace() / 1000d;
        double relativeSpace = (freeSpace * 100)/totalSize;

        EQLog.d("V3D-EQ-DEVICE", "(Int. Total): " + sizeDf.format(totalSize) + "Mb");
        EQLog.d("V3D-EQ-DEVICE", "(Int. Free): " + sizeDf.format(freeSpace) + "Mb");
        EQLog.d("V3D-EQ-DEVICE", "(Int. Free %): " + sizeDf.format(relativeSpace) + " %");

        kpiPart.setInternalTotalHddSize(totalSize);
        kpiPart.setInternalFreeHddSpace(freeSpace);
        kpiPart.setRelativeFreeInternalHddSpace(relativeSpace);

        ApplicationInfo ai = null;
        try {
            // A missing package leaves ai null, so the application name is set to null instead of
            // failing.
            ai = pm.getApplicationInfo( getAppContext().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            //Nothing to do : ai = null
        }
        final String applicationName = ai != null ? pm.getApplicationLabel(ai).toString() : null;
        kpiPart.setApplicationName(applicationName);

        try {
            // If the package is unknown, getInstallerPackageName throws IllegalArgumentException;
            // that case is only logged and the application provider stays unset. A null installer
            // name is passed on and maps to 2.
            final String sourceDownloadedFrom = pm.getInstallerPackageName(getAppContext().getPackageName());
            kpiPart.setApplicationProvider(getInstallerType(sourceDownloadedFrom));

        } catch (IllegalArgumentException e) {
            EQLog.w("V3D-EQ-DEVICE", "Warning: "+ e.getMessage());
        }

        kpiPart.setSdkVersion("9.7.1.10");
        // The config version and DQA type are taken from the provider configuration's duration and
        // cluster id.
        kpiPart.setConfigVersion(getConfig().getDuration());
        kpiPart.setDqaType(getConfig().getClusterId());

        // Root state is recomputed on every call, and the check may start an external process
        // through hasSuBinary.
        kpiPart.setRoot(new RootDetector().isRooted() ? 1 : 0);

        // Screen resolution
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getRealMetrics needs JELLY_BEAN_MR1, so on older releases the screen fields stay
            // unset.
            WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                final Display display = wm.getDefaultDisplay();
                final DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);

                // Height is always the longer side and width the shorter. A 1080x2400 panel
                // therefore reports 2400 by 1080 in both portrait and landscape.
                kpiPart.setScreenHeight(Math.max(metrics.heightPixels, metrics.widthPixels));
                kpiPart.setScreenWidth(Math.min(metrics.heightPixels, metrics.widthPixels));
                kpiPart.setScreenDensity(metrics.densityDpi);
            }
        }

        // The enum ordinal of the cluster-id provider is reported as the multi-app value, so
        // reordering that enum changes the reported numbers.
        final ClusterIdProvider agrCfg = getConfig().getProvider();

        // Multi-app
        int algo =  agrCfg.ordinal();

        // cluster id
        kpiPart.setMultiApp(algo);

        // resolve cluster id to see configuration is correct
        if(agrCfg.isEnabled()) {
            try {
                // The resolved id is discarded. The call only probes whether resolution works, and
                // each listed failure is mapped to an error code. Exceptions not caught here
                // propagate out of enrichKpi, and when the provider is disabled no error code is
                // set at all.
                clusterIdGenerator.resolveClusterId(false);
                kpiPart.setClusterIdError(EQDeviceKpiPart.ClusterIdError.SUCCESS);
            }
            catch (ImeiClusterIdGenerator.InvalidImeiException imei) {
                kpiPart.setClusterIdError(EQDeviceKpiPart.ClusterIdError.INVALID_IMEI);
            }
            catch (ImeiClusterIdGenerator.MissingPermissionException ex) {
                kpiPart.setClusterIdError(EQDeviceKpiPart.ClusterIdError.MISSING_PERMISSION);
            }
            catch (ClusterIdGenerator.MissingAlgorithmException| SsaidClusterIdGenerator.InvalidSsaidException e) {
                kpiPart.setClusterIdError(EQDeviceKpiPart.ClusterIdError.MISSING_ALGORITHM);
            }
        }

        // Collect
        kpiPart.setOptIn(optInManager.isDataCollectEnabled() ? 1 : 0);

        // SIM slot
        kpiPart.setDeviceNumberOfSimSlot(simProvider.getPreferredSubscriptionId());

        // The SIM-slot field receives the preferred subscription id. The current SIM count is the
        // number of subscription infos returned.
        kpiPart.setCurrentSimCount(simProvider.getSubscriptionInfos().size());



        // permissions
        long permissions = Permissions.getMask(Permissions.Flag.NONE);

        // Starts from the NONE mask and ORs in the mask of each flag whose permission is granted.
        // Flags with no permission name are skipped, and denied permissions are only logged.
        for(Permissions.Flag pp : Permissions.Flag.values()) {
            String perm = Permissions.getPermissionName(pp);
            if (perm != null) {
                if (permissionChecker.isGranted(perm)) {
                    permissions |= Permissions.getMask(pp);
                } else {
                    EQLog.w("V3D-EQ-DEVICE", "Permission not granted : " + perm);
                }
            }
        }

        kpiPart.setPermissions(permissions);

        // Agreements
        final Long privacyDate = agreementManager.getPrivacyDate();
        // The agreement dates are held in milliseconds and converted to seconds below; for
        // example, 1500000 becomes 1500.
        final Long licenseDate = agreementManager.getLicenseDate();

        // No agreement part is attached when both dates are null. Otherwise, each version is
        // included only alongside its own date.
        if (privacyDate != null || licenseDate != null) {
            final Long privacyInSeconds = privacyDate != null ? privacyDate / 1000L : null;
            final Long licenseInSeconds = licenseDate != null ? licenseDate / 1000L : null;
            kpiPart.setAgreementKpiPart(new AgreementKpiPart(privacyInSeconds, privacyInSeconds != null ? agreementManager.getPrivacyVersion() : null, licenseInSeconds, licenseInSeconds != null ? agreementManager.getLicenseVersion() : null ));
        }

        return kpiPart;
    }

    private EQMemoryKpiPart fillMemoryKpi(EQMemoryKpiPart kpiPart) {

        // Memory in MB
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());

        // Both factors are cast to long before multiplying so that large partitions do not
        // overflow int. For example, 4096-byte blocks times 1,000,000 blocks is 4,096,000,000
        // bytes, which divided by 1,000,000 gives 4096 decimal megabytes.
        @SuppressWarnings("deprecation")
        long memtotal = (long) stat.getBlockSize() * (long) stat.getBlockCount() / 1000000L;

        @SuppressWarnings("deprecation")
        long memfree = (long) stat.getBlockSize() * (long) stat.getFreeBlocks() / 1000000L;
        // Total and free are each truncated to whole megabytes before subtracting, so the used
        // value is also in whole megabytes.
        long used = memtotal - memfree;

        kpiPart.setMemoryUsed(used);
        kpiPart.setMemoryTotal(memtotal);

        // The same block computation is repeated for the external storage directory.
        StatFs sdstat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        @SuppressWarnings("deprecation")
        long sdmemtotal = (long) sdstat.getBlockSize() * (long) sdstat.getBlockCount() / 1000000L;

        @SuppressWarnings("deprecation")
        long sdmemfree = (long) sdstat.getBlockSize() * (long) sdstat.getFreeBlocks() / 1000000L;
        used = sdmemtotal - sdmemfree;

        kpiPart.setSdMemoryUsed(used);
        kpiPart.setSdMemoryTotal(sdmemtotal);

        // RAM
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // MemoryInfo.totalMem needs JELLY_BEAN, so on older releases the RAM fields stay
            // unset. Used RAM is total minus available; for example, 4,000,000,000 total and
            // 1,500,000,000 available give 4000 MB total and 2500 MB used.
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memInfo);
            // Compute RAM in MB
            long ramTotal = memInfo.totalMem / 1000000L;
            long ramUsed = (memInfo.totalMem - memInfo.availMem) / 1000000L;

            kpiPart.setRamUsed(ramUsed);
            kpiPart.setRamTotal(ramTotal);
        }

        return kpiPart;
    }

    /**
     * Class for detecting if a device is rooted
     */
    private class RootDetector {
        /**
         * Will do a check if any package pre-installed.
         *
         * @return true if rooted, false otherwise
         */
        private boolean hasSuperuserApk() {
            // Only one fixed path on the system partition is probed. Any exception during the
            // check, such as a SecurityException, counts as not found.
            try {
                File file = new File("/system/app/Superuser.apk");
                if (file.exists()) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }

            return false;
        }

        private class ShellCommandRunner {
            ArrayList<String> runCommand(String[] commandToRun) {
                Process process;
                try {
                    // An exec failure returns null, which hasSuBinary treats as no binary. Once
                    // started, the process's standard output is read line by line until end of
                    // stream. A read error stops reading but keeps the lines already collected.
                    process = Runtime.getRuntime().exec(commandToRun);
                } catch (Exception e) {
                    return null;
                }
                ArrayList<String> matchedlines = new ArrayList<>();
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                try {
                    //noinspection ConstantConditions
                    while ((line= in.readLine()) != null) {
                        EQLog.i("V3D-EQ-DEVICE", "Line received" + line);
                        matchedlines.add(line);
                    }
                } catch (Exception e) {
                    EQLog.w("V3D-EQ-DEVICE", "" + e);
                }

                EQLog.i("V3D-EQ-DEVICE", "Full response" + matchedlines);
                return matchedlines;
            }

        }

        /**
         * Runs "which su" to look for a su binary.
         *
         * @return true if the command found a su binary, false otherwise
         */
        private boolean hasSuBinary() {
            ShellCommandRunner runner = new ShellCommandRunner();
            // which prints a path only when su is found on the search path, so any output line at
            // all counts as found.
            ArrayList<String> result = runner.runCommand(new String[]{"/system/xbin/which", "su"});
            return result != null && !result.isEmpty();
        }

        /**
         * Combines the test-keys, Superuser.apk and su binary checks.
         *
         * @return true if rooted, false otherwise
         */
        private boolean isRooted() {
            // Short-circuits in order of cost: the build tags first, then a file check, and a
            // process launch only if both fail.
            return hasTestKeys() || hasSuperuserApk() || hasSuBinary();
        }

        /**
         * Checks whether the build is signed with test keys.
         *
         * @return true if rooted, false otherwise
         */
        private boolean hasTestKeys() {
            String buildTags = Build.TAGS;
            // A null TAGS value counts as not signed with test keys.
            return buildTags != null && buildTags.contains("test-keys");
        }
    }
}
