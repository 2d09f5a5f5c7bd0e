/*
 * Decides from recent crash counts whether the SDK runs normally, in safe mode or in a limited
 * mode, and keeps that decision in a private SharedPreferences file so it survives restarts. init
 * must run first: it sets up the V3DACRA crash store and creates the single instance, whose
 * constructor resets state when the stored version code differs. Each getState call re-evaluates
 * the counters through updateState. That call may enter safe mode, which resets crash records and
 * broadcasts a stop action, and on a second threshold it may wipe SDK storage once.
 */
package com.v3d.equalcore.internal.utils.safemode;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.acra.V3DACRA;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;

import java.net.URL;
import java.nio.charset.Charset;

public class SafeModeManager implements SafeModeController {

    @NonNull
    private Context context;

    @NonNull
    private final SharedPreferences preferences;

    @Nullable
    private static SafeModeManager instance;

    @NonNull
    private final CrashCounter crashCounter;

    @NonNull
    private final StorageCleaner storageCleaner;

    /**
     * Sends the SDK stop broadcast when safe mode is entered.
     */
    @NonNull
    private final BroadcastSender eventServer;

    /**
     * Creates the manager and resets the safe mode state when the version changed.
     *
     * @param context A valid context to create storage of user preferences and files.
     * @param config  Global SDK configuration.
     */
    private SafeModeManager(@NonNull Context context, @NonNull DefaultConfig config) {
        // The first crash window starts at midnight seven days back and drives entering safe mode;
        // the second starts two days back and drives clearing data.
        this(
                context,
                context.getSharedPreferences("com.v3d.eqcore.KILL_PROTECTION_SHARED_PREF", Context.MODE_PRIVATE),
                new CrashCounter(7, 2),
                new StorageCleaner(context),
                new BroadcastSender(config)
        );

        // Runs after delegation so the preferences field is set; a version code that differs from
        // the stored one, including the -1 of a first run, wipes earlier safe mode state.
        checkPreferencesUpToDate(907010021);
    }

    /**
     * Only the first call has any effect; later calls, even with another config, return without
     * touching the crash store or the instance.
     */
    public static void init(@NonNull Context context, @NonNull DefaultConfig config) {
        if (instance == null) {
            URL url = config.getBaseUrl();

            String crashEndpoint = null;
            // A crash endpoint is passed only when the base URL host contains localhost; for any
            // other host it stays null.
            if (url.getHost().contains("localhost")) {
                crashEndpoint = url.toString() + "/hockeyapp/sdk";
            }

            // SDK wide crash management initialization
            V3DACRA.init(
                    context.getApplicationContext(),
                    crashEndpoint,
                    config.isReportCrash(),
                    new String(encodedId, Charset.forName("UTF-8")),
                    7,
                    "com.v3d.equalone.ACTION_SDK_STOP_UNEXPECTEDLY",
                    "com.v3d.eqcore",
                    907010021,
                    "9.7.1.10"
            );

            // Created after the crash store is initialised, because a version change makes the
            // constructor reset crash records through it.
            instance = new SafeModeManager(context, config);
        }
    }

    private void setEnterSafeModeDate(long dateInSeconds) {
        preferences.edit().putLong("com.v3d.eqcore.ENTER_SAFE_MODE_DATE", dateInSeconds).apply();
    }

    private void setExitSafeModeDate(long dateInSeconds) {
        preferences.edit().putLong("com.v3d.eqcore.EXIT_SAFE_MODE_DATE", dateInSeconds).apply();
    }

    /**
     * Resets crash records and the safe mode flag and stamps the exit time in seconds; the
     * data-cleared flag is left as it is.
     */
    private void exitSafeMode() {
        storageCleaner.resetCrashes();
        preferences.edit().putBoolean("com.v3d.eqcore.SAFE_MODE_STATE_SAFE_MODE", false).apply();
        setExitSafeModeDate(Math.round(System.currentTimeMillis() / 1000.0f));
    }

    /**
     * The stop broadcast goes out only on this transition, because updateState calls this only
     * while safe mode is off.
     */
    private void enterSafeMode() {
        storageCleaner.resetCrashes();
        preferences.edit().putBoolean("com.v3d.eqcore.SAFE_MODE_STATE_SAFE_MODE", true).apply();
        setEnterSafeModeDate(Math.round(System.currentTimeMillis() / 1000.0f));
        //send event
        eventServer.sendAction(context, "com.v3d.equalone.ACTION_SDK_STOP_UNEXPECTEDLY");
    }

    @NonNull
    public static synchronized SafeModeManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SafeMode must be initialized");
        }
        return instance;
    }

    private boolean isDataCleared() {
        return preferences.getBoolean("com.v3d.eqcore.SAFE_MODE_STATE_DATA_CLEARED", false);
    }

    private boolean isSafeModeActive() {
        return preferences.getBoolean("com.v3d.eqcore.SAFE_MODE_STATE_SAFE_MODE", false);
    }

    /**
     * Updates current safe mode state.
     */
    private void updateState() {

        // Example: seven or more crashes since midnight seven days ago, with safe mode off, enter
        // safe mode; with it already on, nothing is repeated.
        final int firstWindowCount = crashCounter.countCrashesFirstWindow();

        if (firstWindowCount >= 7 && !isSafeModeActive()) {
           
            EQLog.i("V3D-SAFE-MODE", "updateState::enableSafeMode()");
            
            enterSafeMode();
        }

        // make sure we don't clear data more than once.
        final int secondWindowCount = crashCounter.countCrashesSecondWindow();
        final boolean shouldClearData = secondWindowCount >= 2;

        // All three conditions must hold. Because clearData ends with exitSafeMode, the safe mode
        // flag is false after this block while the data-cleared flag stays true, which blocks
        // another wipe until a reset clears the preferences.
        if (shouldClearData && isSafeModeActive() && !isDataCleared()) {

            EQLog.i("V3D-SAFE-MODE", "updateState::clearData()");

            clearData();
            setDataCleared(true);
        }
    }

    private void setDataCleared(boolean dataCleared) {
        preferences.edit().putBoolean("com.v3d.eqcore.SAFE_MODE_STATE_DATA_CLEARED", dataCleared).apply();
    }

    /**
     * @return Last date, in seconds, at which safe mode was left or reset. Null if never set.
     */
    @Nullable
    public Long getExitSafeModeDate() {

        // -1 marks an unset value, so any stored value of zero or more is returned as is.
        long safeModeExitDate = preferences.getLong("com.v3d.eqcore.EXIT_SAFE_MODE_DATE", -1);

        if (safeModeExitDate > -1) {
            return safeModeExitDate;
        }
        return null;

    }

    @NonNull
    public SafeModeState getState() {
       
        // State is re-evaluated and persisted first, so reading the state can itself enter safe
        // mode, broadcast the stop action or wipe storage.
        updateState();

        SafeModeState state = SafeModeState.DISABLED;
        final boolean safeModeActive = isSafeModeActive();
        final boolean dataCleared = isDataCleared();
        // This count is only logged; the decision below reads the stored flags and the second
        // window.
        final int crashCount = crashCounter.countCrashesFirstWindow();
        EQLog.i("V3D-SAFE-MODE", "is safe mode = " + safeModeActive + ", is data cleared = " + dataCleared + ", crash count = " + crashCount);


        // LIMITED_MODE needs data cleared, safe mode on and at least two crashes in the second
        // window; otherwise an active flag alone gives SAFE_MODE, and anything else gives
        // DISABLED.
        if (dataCleared && safeModeActive && crashCounter.countCrashesSecondWindow() >= 2) {
            state = SafeModeState.LIMITED_MODE;
           
        } else if (safeModeActive) {
            state = SafeModeState.SAFE_MODE;
            
        }

        return state;
    }

    /**
     * Does nothing when safe mode is off, so the stored exit date moves only on a real exit.
     */
    public void deactivateSafeMode() {
        if (isSafeModeActive()) {
            EQLog.i("V3D-SAFE-MODE", "deactivateSafeMode()");
            exitSafeMode();
        }
    }

    @Nullable
    public Long getEnterSafeModeDate() {

        long safeModeDate = preferences.getLong("com.v3d.eqcore.ENTER_SAFE_MODE_DATE", -1);

        if (safeModeDate > -1) {
            return safeModeDate;
        }
        return null;

    }

    /*
     * Visible for testing
     */
    @VisibleForTesting
    SafeModeManager(@NonNull Context context, @NonNull SharedPreferences preferences,
                    @NonNull CrashCounter crashCounter,
                    @NonNull StorageCleaner storageCleaner,
                    @NonNull BroadcastSender broadcastSender) {
        this.context = context;
        this.preferences = preferences;
        this.crashCounter = crashCounter;
        this.storageCleaner = storageCleaner;
        this.eventServer = broadcastSender;
    }

    void checkPreferencesUpToDate(int newVersion) {
       
        EQLog.i("V3D-SAFE-MODE", "checkPreferencesUpToDate(" + newVersion + ")");
        
        // This editor is taken before reset runs its own clear, so the version written below is
        // the new one and replaces the old value that reset restored.
        final SharedPreferences.Editor editor = preferences.edit();
        int oldVersion = preferences.getInt("com.v3d.eqcore.SAFE_MODE_CURRENT_VERSION", -1);
        
        
        // If versionCode is different from current, reset safe mode
        if (oldVersion != newVersion) {

            reset(Math.round(System.currentTimeMillis() / 1000.0f));
        }

        editor.putInt("com.v3d.eqcore.SAFE_MODE_CURRENT_VERSION", newVersion);
        editor.apply();
    }


    /**
     * Reset the Safe Mode state
     *
     * @param dateInSeconds the current time in seconds
     */
    @VisibleForTesting
    void reset(long dateInSeconds) {
       
        EQLog.i("V3D-SAFE-MODE", "reset()");
        
        // The stored version is read before the whole file is cleared and written back, so the
        // flags and dates go but the version survives.
        int version = preferences.getInt("com.v3d.eqcore.SAFE_MODE_CURRENT_VERSION", -1);
       
        final SharedPreferences.Editor editor = preferences.edit();
        editor.clear().apply();
        editor.putInt("com.v3d.eqcore.SAFE_MODE_CURRENT_VERSION", version).apply();
        // Stamping the exit date here makes getExitSafeModeDate non-null right after a reset.
        setExitSafeModeDate(dateInSeconds);
        storageCleaner.resetCrashes();
    }

    /**
     * Wipes storage, which also resets crash records, then leaves safe mode and records the exit
     * time.
     */
    public void clearData() {
        EQLog.v("V3D-SAFE-MODE", "clearData()");
        storageCleaner.clearAll();
        exitSafeMode();
    }
}
