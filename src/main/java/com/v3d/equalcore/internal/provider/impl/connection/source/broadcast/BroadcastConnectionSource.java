/*
 * Listens to system connectivity broadcasts and turns them into connection events for the
 * call-monitoring dispatcher. doStart registers a ConnectionReceiver and doStop unregisters it.
 * The base class's started flag links the two, and a receiver that still fires after stopping
 * unregisters itself. Each broadcast is stamped with its receipt time and routed by action:
 * connectivity changes become ConnectivityChangeEvent, per-APN data-state changes become
 * StateConnectionEvent once their APN matches a known NetworkInfo, and data-connection failures
 * are only logged. Local addresses come from IpAddresses.resolveAddress.
 */
package com.v3d.equalcore.internal.provider.impl.connection.source.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.connection.address.IpAddresses;
import com.v3d.equalcore.internal.provider.status.call.AbstractCallMonitor;
import com.v3d.equalcore.internal.provider.status.call.CallEventDispatcher;

/**
 * Connection source using Broadcast {@link Intent}
 */
public class BroadcastConnectionSource extends AbstractCallMonitor {
    /* ----------------------------------------------------------------- */
    /** Attributes */
    /* ----------------------------------------------------------------- */

    /**
     * Receiver instance
     */
    private ConnectionReceiver receiver;

    /**
     * Android connectivity manager
     */
    @Nullable
    private final ConnectivityManager mgr;

    /**
     * Registers the receiver in doStart and unregisters it in doStop; the handlers are given the
     * application context instead.
     */
    @NonNull
    private final Context context;
    /**
     * Checked only in doStart, so a change to the private-IP anonymization rule takes effect at
     * the next start.
     */
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    /* ----------------------------------------------------------------- */
    /** Constructor */
    /* ----------------------------------------------------------------- */

    /**
     * Constructor <br>
     * Build a new connection source
     * @param context Android context
     */
    public BroadcastConnectionSource(@NonNull Context context, @NonNull CallEventDispatcher dispatcher, @NonNull KpiAnonymousFilter anonymousFilter) {
        super(dispatcher);
        this.context = context;
        this.anonymousFilter = anonymousFilter;

        // getSystemService can return null, which is why mgr is nullable and findNetworkInfo
        // checks it before use.
        mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /* ----------------------------------------------------------------- */
    /** Implementation */
    /* ----------------------------------------------------------------- */

    @Override
    protected void doStop() {
        EQLog.v("V3D-EQ-PDP-SLM", "onStop()");

        // Unregister the receiver
        try {
            // unregisterReceiver throws when the receiver was never registered, for example after
            // a failed start. The failure is logged and stopping still completes.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            EQLog.d("V3D-EQ-PDP-SLM", "Failed to stop " + e);
        }
        // Clearing the field lets the next doStart create a fresh receiver.
        receiver = null;
    }

    @Override
    protected boolean doStart() {
        EQLog.v("V3D-EQ-PDP-SLM", "onAllSocketStarted()");
        boolean startResult;
        try {
            receiver = new ConnectionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Connectivity changes and data-connection failures are always listened to. The
            // per-APN data state carries interface details used for address lookup, so it is added
            // only when private IPs need not be anonymized.
            filter.addAction("android.intent.action.DATA_CONNECTION_FAILED");

            // Use ANY_DATA_STATE if not rejected
            if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.IP_PRIVATE)) {
                filter.addAction("android.intent.action.ANY_DATA_STATE");
            }

            // Register to broadcast to handle events
            started = true;
            // started is set before registering, so broadcasts delivered once registration
            // succeeds pass the receiver's isStarted check instead of making it unregister itself.
            context.registerReceiver(receiver, filter);
            startResult = true;
        } catch (Exception e) {
            EQLog.d("V3D-EQ-PDP-SLM", "Failed to start " + e);
            // Any registration failure is reported as a false result rather than as an exception.
            startResult = false;
        }
        return startResult;
    }

    private void handleAnyDataState(@NonNull Context context, long timestamp, Intent intent) {
        // Only broadcasts with an APN extra are handled
        EQLog.v("V3D-EQ-PDP-SLM", "onReceiveAnyDataState()");
        String apn = intent.getStringExtra("apn");
        // The APN is the key for finding the matching NetworkInfo, so broadcasts without it are
        // only logged.
        if (apn != null) {
            String state = intent.getStringExtra("state");
            String reason = intent.getStringExtra("reason");
            String iface = intent.getStringExtra("iface");
            NetworkInfo networkInfo = findNetworkInfo(apn);
            if (networkInfo != null) {
                // The event maps the state text to CONNECTED, CONNECTING, DISCONNECTED or UNKNOWN,
                // and replaces the APN with "WIFI" for Wi-Fi types. Non-Wi-Fi addresses are looked
                // up by the broadcast's interface name.
                dispatchEvent(new StateConnectionEvent(
                        timestamp,
                        apn,
                        state,
                        networkInfo.getType(),
                        reason,
                        IpAddresses.resolveAddress(context, networkInfo.getType(), iface)));
            } else {
                // No network reports this APN as its extra info, so nothing is dispatched.
                EQLog.i("V3D-EQ-PDP-SLM", "networkInfo=NULL,state="+state+",reason="+reason);
            }
        } else {
            EQLog.i("V3D-EQ-PDP-SLM", "Receive broadcast information without APN");
        }
    }

    private void handleConnectivityAction(@NonNull Context context, long timestamp, Intent intent) {
        EQLog.v("V3D-EQ-PDP-SLM", "onReceiveConnectivityAction()");

        // Build event data
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // The NetworkInfo's extra info serves as the APN. No interface name is passed, so only
        // Wi-Fi connections get a resolved address here; other types get null.
        ConnectivityChangeEvent event = new ConnectivityChangeEvent(
                timestamp,
                networkInfo.getExtraInfo(),
                networkInfo.getType(),
                networkInfo.getReason(),
                networkInfo.getState(),
                IpAddresses.resolveAddress(context, networkInfo.getType(), null));

        // Dispatch event
        dispatchEvent(event);

        // Logged after dispatching, so the reason and failover extras appear only in the log and
        // are not carried by the event.
        EQLog.i("V3D-EQ-PDP-SLM",
                "networkInfo=" + networkInfo.toString()
                        + ",reason=" + intent.getStringExtra(ConnectivityManager.EXTRA_REASON)
                        + ",isFailOver=" + intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false)
        );
    }

    /**
     * Get the network info from apn
     *
     * @param apn APN codeName
     * @return Network info if found
     */
    @SuppressLint("MissingPermission")
    private NetworkInfo findNetworkInfo(String apn) {
        if (mgr != null) {
            NetworkInfo[] networkInfos = mgr.getAllNetworkInfo();
            if (networkInfos.length > 0) {
                for (NetworkInfo network : networkInfos) {
                    // The first NetworkInfo whose extra info equals the APN is returned. apn is
                    // non-null because handleAnyDataState checks it, so a null extra info simply
                    // fails to match.
                    if (apn.equals(network.getExtraInfo())) {
                        return network;
                    }
                }
            }
        }
        // Returns null when the connectivity manager is unavailable or no network matches.
        return null;
    }

    private void handleConnectionFailed(long timestamp, Intent intent) {
        // Failures are logged with their reason extra but never dispatched as events.
        EQLog.i("V3D-EQ-PDP-SLM", "Connection failed (" + intent.getStringExtra("reason") + ")");
    }

    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context baseContext, @Nullable Intent intent) {
            // The timestamp is taken before any filtering, so events carry the time the broadcast
            // arrived rather than the time they were built.
            EQLog.v("V3D-EQ-PDP-SLM", "onReceive()");

            // Get event timestamp
            long timestamp = System.currentTimeMillis();

            // Ignore the broadcast if not started
            if (!isStarted()) {
                // Unregister if not already done
                EQLog.d("V3D-EQ-PDP-SLM", "Not running, try to unregister broadcast");
                // A receiver that still gets broadcasts after doStop unregisters itself through
                // the application context. IllegalArgumentException means it was already gone, and
                // the broadcast is dropped either way.
                Context appContext = baseContext.getApplicationContext();
                if(appContext != null) {
                    try {
                        appContext.unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        EQLog.d("V3D-EQ-PDP-SLM", "Receiver already unregistered");
                    }
                }
                // Stop treatment
                return;
            }

            // the intent might be null in onReceive, don't know why
            if (intent == null) { return; }

            // Print debug data
            StringBuffer sb = new StringBuffer();
            // All extras go into a single debug line, which shows exactly what the system sent for
            // each action.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    sb.append(key).append(": ").append(bundle.get(key)).append(", ");
                }
            }
            EQLog.d("V3D-EQ-PDP-SLM", "Data from broadcast [," + intent.getAction() + ",]: " + sb);

            // Handle broadcast
            switch (intent.getAction()) {
                // Handlers receive the application context; any action other than the three
                // registered ones falls through and is ignored.
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    handleConnectivityAction(baseContext.getApplicationContext(),timestamp, intent);
                    break;
                }
                case "android.intent.action.ANY_DATA_STATE": {
                    handleAnyDataState(baseContext.getApplicationContext(),timestamp, intent);
                    break;
                }
                case "android.intent.action.DATA_CONNECTION_FAILED": {
                    handleConnectionFailed(timestamp, intent);
                    break;
                }
            }
        }
    }

}
