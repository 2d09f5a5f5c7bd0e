/*
 * Measures one Android app's network traffic over a session and copies the results into an
 * application KPI part. start resets the counters, looks up the app's label, version and UID
 * through PackageManager, and schedules a SamplingTask every second on a Timer. Each run reads the
 * UID's cumulative download and upload byte counts. For each direction whose count grew, it adds
 * the volume, the elapsed time, a bitrate sample and a percentile entry. setEndTime or
 * stopSampling cancels the timer, and fillKpiPart reports totals, average and min/max bitrates and
 * foreground duration. The counters and sample lists are shared between the timer thread and
 * callers.
 */
package com.v3d.equalcore.internal.provider.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.part.EQApplicationKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQPercentile;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

public class ApplicationThroughputMonitor {

    @NonNull
    private final Context context;
    private EQPercentile percentileDl;
    private EQPercentile percentileUl;
    private List<Float> dlSamples;
    private List<Float> ulSamples;
    private Long startTime;
    private Long endTime;
    private String appName;
    private String appVersion;
    private String appPackage;
    private long activityTimeDo;
    private long activityTimeUp;
    private long volDo;
    private long volUp;
    private Timer timer;
    /**
     * Serializes creating and cancelling the timer field only; the counters and sample lists are
     * not guarded by it.
     */
    private final Object lock = new Object();

    ApplicationThroughputMonitor(@NonNull Context context){
        // Keeps the application context, so the monitor does not hold on to a shorter-lived caller
        // context such as an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * This method return the UID of the application we are going to monitor
     * @param packageName Package name of the application monitored
     * @return return the UID of the application we are going to monitor. Return -1 if the package is not found
     */
    private int getUid(String packageName){
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e){
            // start passes this -1 to SamplingTask unchanged.
            return -1;
        }
    }

    /**
     * @param packageName
     * @return application's version name from its package
     */
    private String getVersionName(String packageName){
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e){
            return "(unknown)";
        }
    }

    /**
     * Resets every counter, list and percentile before sampling, so one monitor can be reused for
     * successive sessions.
     */
    public void start(Long startTime, String appPackage){
        activityTimeDo = 0L;
        activityTimeUp = 0L;
        volDo = 0L;
        volUp = 0L;
        dlSamples = new ArrayList<>();
        ulSamples = new ArrayList<>();

        percentileDl = new EQPercentile();
        percentileUl = new EQPercentile();

        this.appName = getAppLabel(appPackage);
        this.appVersion = getVersionName(appPackage);

        this.startTime = startTime;
        this.endTime = 0L;

        this.appPackage = appPackage;

        // Cancels the timer of any earlier session before a new timer replaces the field.
        stopSampling();

        synchronized (lock){
            timer = new Timer("TIMER_ApplicationFactory_StartRawData_" + System.currentTimeMillis());
            // The first run comes one second after scheduling; the SamplingTask constructor reads
            // the baseline byte counts now, so the first delta covers about that second.
            timer.schedule(new SamplingTask(getUid(appPackage)), 1000L, 1000L);
        }
    }

    /**
     * Stopping here freezes the values that fillKpiPart reads afterwards.
     */
    public void setEndTime(Long endTime){
        this.endTime = endTime;
        stopSampling();
    }

    public void stopSampling(){
        synchronized (lock){
            if (timer != null){
                timer.cancel();
                // Removes the cancelled task from the queue; after cancel the timer's thread ends
                // and the timer accepts no new tasks.
                timer.purge();
                timer = null;
            }
        }
    }

    public void fillKpiPart(EQApplicationKpiPart kpiPart) {
        fillKpiPart(kpiPart, false);
    }

    /**
     * Average throughput is total volume over active time only, i.e. the seconds with traffic. For
     * example, one second with 250000 bytes followed by idle seconds gives volDo 250000 and
     * activityTimeDo about 1000, so the idle time does not lower the average.
     */
    public void fillKpiPart(EQApplicationKpiPart kpiPart, boolean isBackgroundMode) {
        kpiPart.setAppPackage(appPackage);
        kpiPart.setAppName(appName);
        kpiPart.setAppVersion(appVersion);
        kpiPart.setActivityTimeDo(activityTimeDo);
        kpiPart.setActivityTimeUp(activityTimeUp);
        kpiPart.setPercentileDl(percentileDl);
        kpiPart.setPercentileUl(percentileUl);
        // The lists are null until start runs; locking the list keeps the timer thread from adding
        // a sample during min and max.
        if (dlSamples != null) {
            synchronized (dlSamples) {
                kpiPart.setDoTh((float) FormatUtils.computeBitrateDouble(volDo, activityTimeDo));
                try {
                    // Collections.min throws NoSuchElementException on an empty list, so with no
                    // download traffic the minimum and maximum are left unset and only logged.
                    kpiPart.setMinDoTh(Collections.min(dlSamples));
                } catch (NoSuchElementException e) {
                    EQLog.d("V3D-EQ-APPLICATION-SLM", e, "");
                }
                try {
                    kpiPart.setMaxDoTh(Collections.max(dlSamples));
                } catch (NoSuchElementException e) {
                    EQLog.d("V3D-EQ-APPLICATION-SLM", e, "");
                }
            }
        }
        if (ulSamples != null) {
            synchronized (ulSamples) {
                kpiPart.setUpTh((float) FormatUtils.computeBitrateDouble(volUp, activityTimeUp));
                // The same empty-list case for upload is ignored without logging.
                try {
                    kpiPart.setMinUpTh(Collections.min(ulSamples));
                } catch (NoSuchElementException e) {
                }
                try {
                    kpiPart.setMaxUpTh(Collections.max(ulSamples));
                } catch (NoSuchElementException e) {
                }
            }
        }
        kpiPart.setVolDo(volDo);
        kpiPart.setVolUp(volUp);
        // With startTime 1000 and endTime 61000, fgTime is 60000.
        if (endTime != null && startTime != null) {
            kpiPart.setFgTime(endTime - startTime);
        }
        kpiPart.setForeground(Boolean.TRUE);
        if (isBackgroundMode) {
            // Background mode changes only the termination id; the part is still marked foreground
            // above.
            kpiPart.setTerminaisonId(5);
        }

    }

    /**
     * @param packageName of the app
     * @return application's name from its package
     */
    private String getAppLabel(String packageName){
        // Returned as is when the package is missing; the cast holds because the default is a
        // String literal.
        CharSequence label = "(unknown)";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e){
            return (String) label;
        }
        if (applicationInfo!=null) {
            label = packageManager.getApplicationLabel(applicationInfo);
        }
        return label.toString();
    }

    /**
     * An inner class that writes straight into the enclosing monitor's counters, lists and
     * percentiles.
     */
    protected class SamplingTask extends TimerTask{

        private int uid;
        private long lastRxBytes;
        private long lastTxBytes;
        private long lastTime;

        public SamplingTask(int uid){
            this.uid = uid;
            // Takes a baseline at construction, so counts from before sampling are never
            // attributed to the session.
            lastTime = System.currentTimeMillis();
            lastRxBytes = DeviceUtils.getUidDownloadBytes(this.uid);
            lastTxBytes = DeviceUtils.getUidUploadBytes(this.uid);
        }

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            long rxBytes = DeviceUtils.getUidDownloadBytes(uid);
            long txBytes = DeviceUtils.getUidUploadBytes(uid);

            // Deltas of cumulative counters. For example, a reading of 1200000 followed by 1450000
            // gives 250000 bytes over roughly 1000 ms.
            long currentRxBytes = rxBytes - lastRxBytes;
            long currentTxBytes = txBytes - lastTxBytes;
            long currentTime = time - lastTime;

            // Baselines advance on every run, even a quiet one, so a later active second counts
            // only its own bytes and time.
            lastRxBytes = rxBytes;
            lastTxBytes = txBytes;
            lastTime = time;

            double currentTh;

            // Only a positive delta counts, so idle seconds add neither volume nor activity time,
            // and a drop in the counter is ignored.
            if (currentRxBytes > 0){
                volDo += currentRxBytes;
                activityTimeDo += currentTime;
                currentTh = FormatUtils.computeBitrateDouble(currentRxBytes ,currentTime);
                percentileDl.addPercDl(currentTh);
                // Locks the list that fillKpiPart also locks; volDo and activityTimeDo are updated
                // outside that lock.
                synchronized (dlSamples) {
                    dlSamples.add((float) currentTh);
                }

                EQLog.v("V3D-EQ-APPLICATION-SLM", currentRxBytes + " bytes in " + currentTime + " ms Th= " + currentTh + " kbps");
            }
            if (currentTxBytes > 0){
                volUp += currentTxBytes;
                activityTimeUp += currentTime;
                currentTh = FormatUtils.computeBitrateDouble(currentTxBytes ,currentTime);
                percentileUl.addPercUl(currentTh);
                synchronized (ulSamples) {
                    ulSamples.add((float) currentTh);
                }
                EQLog.v("V3D-EQ-APPLICATION-SLM", currentTxBytes + " bytes in " + currentTime + " ms Th= " + currentTh + " kbps");
            }
        }
    }
}
