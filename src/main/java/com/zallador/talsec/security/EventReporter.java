/*
 * Turns scan data into ReportEvent objects and passes their payload to ReportEncoder. The checks
 * hand over names and log entry lists. reportSync and runCheck build an event and send it through
 * dispatch, and reportAsync does the same on a new thread. Whether anything is encoded depends on
 * the configuration captured at construction.
 */
package com.zallador.talsec.security;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Builds scan events and hands them to the report encoder.
 */
public final class EventReporter {

    static {
        // Runs once when the class is initialized, before any instance exists, so a load failure
        // surfaces on first use of the class.
        System.loadLibrary(StringDecoder.decode(""));
    }

    public final ThreatLogger threatLogger;
    public final String appId;
    public final ContextHolder contextHolder;
    public final AppSettings settings;
    public final AppSettings.Config config;

    public EventReporter(@NonNull ThreatLogger threatLogger, @NonNull ContextHolder contextHolder,
                         @Nullable String appId, @NonNull AppSettings settings) {
        this.threatLogger = threatLogger;
        this.appId = appId;
        this.contextHolder = contextHolder;
        this.settings = settings;
        // The config is read once here, so dispatch keeps seeing this snapshot even if the
        // settings change later. isScanEnabled instead reads settings afresh on each call.
        config = settings.getConfig();
    }

    /**
     * Encoding happens only when the two decoded tags differ and reporting is enabled. A
     * JSONException while building the payload is swallowed, and the event is dropped without
     * notice.
     */
    public final void dispatch(ReportEvent event) {
        try {
            var s = event.getPayload().toString();
            var keyTag = StringDecoder.decode("");
            if (!keyTag.equals(StringDecoder.decode(StringDecoder.hexToBytes("")))) {
                if (config.isReportEnabled()) {
                    ReportEncoder.encode(s, config.getKey(), config.getSalt(), appId);
                }
            } else {
                StringDecoder.decode(StringDecoder.hexToBytes(""));
            }
        } catch (JSONException ignored) {
        }
    }

    public void reportSync(String name, List<LogEntry> entries, List<LogEntry> otherEntries) {
        dispatch(new ScanEvent(
                threatLogger,
                contextHolder,
                name,
                entries,
                otherEntries,
                threatLogger.getLogger(),
                settings.getSettings()
        ));
    }

    public void reportAsync(String name, List<LogEntry> entries, List<LogEntry> otherEntries) {
        // A new thread is started on each call, with no pool or join. The lists are captured by
        // reference, so callers must not change them after this call.
        new Thread(() -> reportSync(name, entries, otherEntries)).start();
    }

    public boolean isScanEnabled() {
        return settings.getConfig().isEnabled();
    }

    public static byte[] encode(String payload, String key, String salt, String appId) {
        return ReportEncoder.encode(payload, key, salt, appId);
    }

    public void runCheck(@NonNull Context context) {
        // packages stays null when scanning is disabled, and ConfigScanEvent then receives null
        // instead of a collected set.
        Set packages = null;
        if (isScanEnabled()) {
            packages = ConfigScanEvent.collectPackages(context);
        }

        dispatch(new ConfigScanEvent(
                threatLogger,
                contextHolder,
                threatLogger.getLogger(),
                packages,
                settings.getSettings()
        ));
    }

    public SecurityLogger getLogger() {
        return threatLogger.getLogger();
    }
}
