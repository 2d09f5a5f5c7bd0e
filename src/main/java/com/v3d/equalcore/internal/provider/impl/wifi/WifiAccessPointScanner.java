/*
 * Runs Wi-Fi scans and reports how each one ends to an optional listener. startScan checks
 * permissions and a 30-second minimum interval, registers a broadcast receiver and asks
 * WifiManager to scan. It also schedules a 10-second timeout on a single-thread executor.
 * Whichever comes first, the scan-results broadcast or the timeout, reports to the listener and
 * clears it. The broadcast also cancels the timeout, converts the results through the mapper,
 * merges them into the cache and unregisters the receiver. scanLock guards the start sequence
 * against the receiver.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.v3d.android.library.logger.EQLog;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WifiAccessPointScanner {

    /**
     * Held by startScan while it registers and schedules, and by the receiver while it handles a
     * result, so they do not interleave.
     */
    private@NonNull final Object scanLock;
    private ScanResultsReceiver scanResultsReceiver = new ScanResultsReceiver();
    /**
     * Time of the last scan that WifiManager accepted. Starting at 0 lets the first call pass the
     * 30-second interval check.
     */
    private long lastScanTimeMillis = 0;


    @NonNull
    private final Context context;
    @NonNull
    private final ScanCache resultsCallback;
    @NonNull
    private final ScanResultMapper resultsParser;
    @Nullable
    private final WifiManager wifiManager;
    /**
     * Single-thread scheduler that only runs the scan timeout task.
     */
    private ScheduledExecutorService scanExecutor;
    @Nullable
    private Future timeoutFuture;
    @Nullable
    private ScanListener scanListener = null;


    /**
     * Public constructor
     *
     * @param context        : Context
     * @param resultsCallback : receives the converted scan results
     * @param resultsParser   : converts scan results to internal items
     * @param wifiManager    : wifi system service
     */
    @SuppressLint("MissingPermission")
    public WifiAccessPointScanner(@NonNull Context context,
                                  @NonNull ScanCache resultsCallback,
                                  @NonNull ScanResultMapper resultsParser,
                                  @Nullable WifiManager wifiManager)
    {
        this.scanLock = new Object();
        this.context = context;
        this.resultsCallback = resultsCallback;
        this.resultsParser = resultsParser;
        this.wifiManager = wifiManager;


        // On rejection, the task is put straight into the executor's queue. If that put is
        // interrupted, the pending listener gets an error and is cleared so it is not notified
        // twice.
        scanExecutor = new ScheduledThreadPoolExecutor(1, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    if (scanListener != null) {
                        scanListener.onScanError("Wifi scan timeout scheduling has failed for reason : " + e.getMessage());
                        scanListener = null;
                    }
                }
            }
        });
    }


    /**
     * Needs the Wi-Fi feature plus either location permission. That is looser than
     * hasAllScanPermissions, so results can still be delivered where a new scan would be refused.
     */
    private boolean hasLocationScanSupport() {
        boolean hasWifiFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
        int hasCoarseLocation = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int hasFineLocation = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);

        return hasWifiFeature && (hasCoarseLocation == PackageManager.PERMISSION_GRANTED || hasFineLocation == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Check system hasWifiFeature, permissions etc
     *
     * @return boolean
     */
    private boolean hasAllScanPermissions() {
        // Every listed condition must hold, including both coarse and fine location and both Wi-Fi
        // state permissions.
        boolean hasWifi = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
        int hasCoarseLocation = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int hasFineLocation = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int hasState = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CHANGE_WIFI_STATE);
        int hasAccess = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE);
        return  hasWifi
                && hasCoarseLocation == PackageManager.PERMISSION_GRANTED
                && hasFineLocation == PackageManager.PERMISSION_GRANTED
                && hasState == PackageManager.PERMISSION_GRANTED
                && hasAccess == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Send the scan results to the cache, before doing that convert it to WifiScanResultItem internal items
     */
    @SuppressLint("MissingPermission")
    void deliverScanResults() {
        // Does nothing when there is no WifiManager or location permission is missing. Otherwise
        // it reads the latest system results, whether fresh or not, and merges them into the
        // cache.
        if (wifiManager != null && hasLocationScanSupport()) {
            List<ScanResult> results = wifiManager.getScanResults();
            List<WifiScanResultItem> deliverables = resultsParser.toItems(results);
            resultsCallback.mergeEntries(deliverables);
        }
    }

    @SuppressLint("MissingPermission")
    public void startScan(@Nullable final ScanListener scanListener) {
        EQLog.v("WifiAccessPointScanner", "startScan");

        // Stays true unless a scan is actually scheduled or WifiManager is absent. Any path left
        // true ends in the error callback below.
        boolean failed = true;

        long currentTimeMillis = System.currentTimeMillis();
        boolean hasPermissions = hasAllScanPermissions();

        // Refused on any release before JELLY_BEAN_MR2 even when all permissions are granted.
        if (!hasPermissions || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            EQLog.w("WifiAccessPointScanner", "Missing at least one required permission to launch a wifi scan");

        } else if (currentTimeMillis - lastScanTimeMillis >= 30000) {
            // A null WifiManager skips the scan entirely but still counts as not failed, so no
            // error is reported. The listener is not stored in this case, so it is never called.
            if (wifiManager != null) {
                synchronized (scanLock) {
                    // The receiver is registered, and the listener stored, before startScan, so a
                    // fast broadcast is not missed.
                    registerScanReceiver(scanListener);
                    boolean result = wifiManager.startScan();

                    EQLog.v("WifiAccessPointScanner", "startScan successfull ?" + result);

                    if (result) {
                        // The interval clock only advances when the system accepts the scan, so a
                        // refused request can be retried at once.
                        lastScanTimeMillis = currentTimeMillis;
                        // If no broadcast arrives within 10 seconds, this reports a timeout to the
                        // stored listener and clears it. The receiver cancels this future when a
                        // broadcast comes first.
                        timeoutFuture = scanExecutor.schedule(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      if (WifiAccessPointScanner.this.scanListener != null) {
                                                                          WifiAccessPointScanner.this.scanListener.onScanError("Wifi scan has reached its timeout");
                                                                          WifiAccessPointScanner.this.scanListener = null;
                                                                      }
                                                                  }
                                                              },
                                10, TimeUnit.SECONDS);
                        failed = false;

                    } else {
                        // On a refused scan, the receiver is dropped and the cached system results
                        // are still delivered. The error then reaches the listener through the
                        // failed flag.
                        unregisterScanReceiver();
                        deliverScanResults();
                        EQLog.d("WifiAccessPointScanner", "Can't launch a scan on wifi, scan is not available");
                    }
                }
            }
            else {
                failed = false;
            }
        } else {
            EQLog.w("WifiAccessPointScanner", "Won't start a scan due to the minimum scan interval");
        }


        // Reports through the listener argument; the field may not have been set on these paths.
        if (failed) {
            if (scanListener != null) {
                scanListener.onScanError("Wifi Scan could'nt have been initialized");
            }
        }
    }

    public void unregisterScanReceiver() {
        // Unregistering a receiver that is not registered throws, for example after stopScan has
        // already run. The exception is logged and ignored.
        try {
            context.getApplicationContext().unregisterReceiver(scanResultsReceiver);
        } catch (Exception e) {
            EQLog.v("V3D-EQ-WIFI", e + " " + e.getMessage());
        }
    }

    public void registerScanReceiver(@Nullable final ScanListener scanListener) {
        try {
            // Replaces any listener still pending from an earlier scan, so that listener gets no
            // callback.
            this.scanListener = scanListener;

            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Adds "resultsUpdated" as an action name in the filter, not as an extra.
                filter.addAction("resultsUpdated");
            }

            context.getApplicationContext().registerReceiver(scanResultsReceiver, filter);

        } catch (Exception ignored) {

        }
    }





    /**
     * Called to check if the Wifi Scan is idle before send start a new scan
     */
    void restartScanIfDone() {
        // Starts a new scan, with no listener, only when no timeout was ever scheduled or the last
        // one has finished or been cancelled.
        if (timeoutFuture == null || timeoutFuture.isDone() || timeoutFuture.isCancelled()) {
            startScan(null);
        }
    }




    public void stopScan() {
        // The receiver field is set at construction and never cleared, so this check always
        // passes.
        if (scanResultsReceiver != null) {
            EQLog.v("WifiAccessPointScanner", "Try to stop wifi scan");
            unregisterScanReceiver();
        }
    }

    /**
     * Handles the scan-results broadcast: it settles the pending listener and then delivers the
     * results. The results are delivered even when the timeout has already fired.
     */
    class ScanResultsReceiver extends BroadcastReceiver {

        /**
         *
         * @param context : system android context
         * @param intent :  Receiver for android.net.wifi.SCAN_RESULT
         */
        @Override
        @SuppressLint("MissingPermission")
        public void onReceive(Context context, Intent intent) {
            // From API 23, intents without extras are ignored entirely.
            if (intent != null && (intent.getExtras() != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                // Only settles the listener while the timeout is still pending. After a timeout,
                // or on a broadcast with no scheduled scan, only the delivery below runs.
                synchronized (scanLock) {
                    EQLog.d("WifiAccessPointScanner", "onReceive: " + intent.getAction());
                    if (timeoutFuture != null && !timeoutFuture.isDone()) {
                        timeoutFuture.cancel(true);

                        // The resultsUpdated extra tells success from failure; when it is absent
                        // the scan counts as failed from API 23, and as succeeded on older releases.
                        if (intent.getBooleanExtra("resultsUpdated", Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                            EQLog.d("WifiAccessPointScanner", "Wifi Scan succeeded");
                            if (scanListener != null) {
                                scanListener.onScanComplete();
                                scanListener = null;
                            }
                        } else {
                            EQLog.d("WifiAccessPointScanner", "Wifi Scan Failed");
                            if (scanListener != null) {
                                scanListener.onScanError(null);
                                scanListener = null;
                            }
                        }
                    }

                    // Results reach the cache on every accepted broadcast, and the receiver is
                    // then unregistered until the next startScan.
                    deliverScanResults();
                    stopScan();
                }
            }
        }
    }
}
