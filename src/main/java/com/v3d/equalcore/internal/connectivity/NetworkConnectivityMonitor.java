package com.v3d.equalcore.internal.connectivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.criteria.ImplicitActiveFlagCriteria;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

/**
 * Connectivity manager to collect internet information
 */
public class NetworkConnectivityMonitor extends BaseManager<ImplicitActiveFlagCriteria> {

    /**
     * TAG for log messages
     */
    private static final String TAG = "NETMON-EQ-CONNECTIVITY-SERVICE";

    /**
     * instance of {@link ConnectivityManager} for retrieving network information
     */
    private final ConnectivityManager connectivityManager =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Instance of {@link BroadcastReceiver} to listen to data saver state changes
     */
    private BroadcastReceiver dataSaverReceiver;

    /**
     * Same checker is queried again in alertPermissionsChange() to refresh the cached flag.
     */
    @NonNull
    private final PermissionChecker permissionChecker;

    /**
     * Cached result of the ACCESS_NETWORK_STATE check. start() and getDetailedState() read it. It
     * is refreshed only in the constructor and in alertPermissionsChange().
     */
    private boolean hasNetworkPermission;

    public NetworkConnectivityMonitor(@NonNull Context context, @NonNull ImplicitActiveFlagCriteria config, @NonNull PermissionChecker permissionChecker) {
        super(context, config);
        this.permissionChecker = permissionChecker;
        hasNetworkPermission = permissionChecker.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE);
    }


    /**
     * Method to register a receiver which listen to data saver state change (broadcast sent only on API 24+)
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void registerDataSaverReceiver() {

        EQLog.v(TAG,"Register BroadcastReceiver on ACTION_RESTRICT_BACKGROUND_CHANGED");

        // The receiver only logs. It reads the current status back from ConnectivityManager rather
        // than from the intent extras.
        dataSaverReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                EQLog.v(TAG,"Data Saver state changed to : "+describeRestrictBackgroundStatus(getRestrictBackgroundStatus()));
            }
        };

        // The instance is kept in dataSaverReceiver so stop() can unregister this same receiver.
        mContext.registerReceiver(dataSaverReceiver, new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED));
    }

    /**
     * Method to unregister the Data saver state receiver
     */
    private void unregisterDataSaverReceiver() {

        EQLog.v(TAG,"Unregister : BroadcastReceiver on ACTION_RESTRICT_BACKGROUND_CHANGED");

        // Null when start() skipped registration, either for lack of permission or an inactive
        // config. That makes stop() harmless then, and also on a second call.
        if(dataSaverReceiver !=null)
        {
            mContext.unregisterReceiver(dataSaverReceiver);
            dataSaverReceiver = null;
        }
    }

    @Override
    protected void alertPermissionsChange() {
        // Only the flag is updated. A receiver that start() skipped is not registered here.
        hasNetworkPermission = permissionChecker.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * Method to get the detailed state of the connectivity
     * @return Detailed state of the last network information or null
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public NetworkInfo.DetailedState getDetailedState(){

        // Returns null on API 29 and above, without the permission, or when no network is active.
        if (hasNetworkPermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.getDetailedState();
            }
        }
        return null;
    }

    /**
     * Method to obtain the Data Saver State with a method available only on API 24+
     * @return State of the data saver, or -1 below API 24
     */
    @TargetApi(Build.VERSION_CODES.N)
    public int getRestrictBackgroundStatus() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return connectivityManager.getRestrictBackgroundStatus();
        }
        else{
            // -1 is not a ConnectivityManager status, so describeRestrictBackgroundStatus maps it
            // to "NONE".
            return -1;
        }
    }

    /**
     * Method to start module
     */
    @Override
    protected void start() {

        if(hasNetworkPermission) {
            // Registration needs both the permission and an active configuration. Otherwise
            // nothing is registered and stop() has nothing to undo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getConfig().isActive()) {
                registerDataSaverReceiver();
            }
        } else {
            EQLog.w(TAG, "Missing permission : android.permission.ACCESS_NETWORK_STATE to run");
        }
    }

    @Override
    protected void stop(EQKpiEvents events) {
        unregisterDataSaverReceiver();
    }

    /**
     * Method to describe the different statuses that could characterize the data saver state
     * @param restrictBackgroundStatus status of data saver to describe
     * @return String describing the state of the data saver
     */
    public static String describeRestrictBackgroundStatus(int restrictBackgroundStatus) {

        switch (restrictBackgroundStatus) {
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                return "RESTRICT_BACKGROUND_STATUS_DISABLED";
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                return "RESTRICT_BACKGROUND_STATUS_ENABLED";
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                return "RESTRICT_BACKGROUND_STATUS_WHITELISTED";
            // Any other value ends here, including the -1 returned below API 24.
            default:
                return "NONE";
        }
    }

    @Override
    public String getName() {
        return "NetworkConnectivity";
    }
}
