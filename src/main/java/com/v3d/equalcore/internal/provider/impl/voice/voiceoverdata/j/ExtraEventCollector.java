/*
 * Collects periodic voice call events on a private single-thread scheduler and keeps them for
 * later analysis. startCollecting schedules ExtraCollectTask, which calls back into addEvent on
 * the scheduler thread, and stopCollecting cancels that schedule. getEvents may run on another
 * thread, so all list access is synchronized on the list itself.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.j;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.UserPreferenceReader;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataResolver;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ExtraEventCollector implements EventSink {

    /**
     * Handle of the running schedule; it stays null until startCollecting is first called.
     */
    @Nullable
    private ScheduledFuture scheduledTask;

    @NonNull
    private final ScheduledExecutorService executor;

    private final ExtraCollectTask collectTask;

    @NonNull
    private final ArrayList<VoiceCallEventWrapper> events;

    public ExtraEventCollector(@NonNull VoiceOverDataResolver voiceOverDataResolver, @NonNull KpiProviderService kpiProviderService, @NonNull UserPreferenceReader readWifiCallingPreference) {
        collectTask = new ExtraCollectTask(voiceOverDataResolver, kpiProviderService, readWifiCallingPreference, this);
        events = new ArrayList<>();
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    public void startCollecting(long collectPeriod) {
        EQLog.v("V3D-EQ-VOICE-SLM", "launchExtraCollect()");

        // With a period of 1000 ms, the first run is at 1 s, then 2 s, 3 s and so on. If a run
        // throws, the executor suppresses later runs.
        scheduledTask = executor.scheduleAtFixedRate(collectTask, collectPeriod, collectPeriod, TimeUnit.MILLISECONDS);
    }

    public void stopCollecting() {
        if (scheduledTask != null) {
            // Passing true interrupts a run in progress; the executor itself stays alive.
            scheduledTask.cancel(true);
        }
    }

    @Override
    public void addEvent(@NonNull VoiceCallEventWrapper wrapper) {
        synchronized (events) {
            events.add(wrapper);
        }
    }

    @NonNull
    public ArrayList<VoiceCallEventWrapper> getEvents() {
        // Returns a snapshot copy of the list. Events accumulate and are never cleared here.
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
