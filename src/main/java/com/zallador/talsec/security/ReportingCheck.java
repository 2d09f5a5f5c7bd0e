/*
 * Shared base for security checks that collects findings in two pending lists, events and details,
 * and hands them to an EventReporter. Subclasses add entries, then call reportOrFlush or
 * reportIfChanged. These choose between a synchronous report of the live lists and an asynchronous
 * one over copies, and both paths clear the lists afterwards. runTimed measures a check in
 * milliseconds, and logResult sends pass or fail with that duration to the reporter's
 * EventLogger2.
 */
package com.zallador.talsec.security;

import android.os.Looper;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class ReportingCheck implements SecurityCheck {
    public static final String TAG = StringDecoder.decode("");
    public final EventLogger2 eventLogger;
    public final EventReporter reporter;
    public final List<LogEntry> pendingEvents = new ArrayList();
    public final List<LogEntry> pendingDetails = new ArrayList();
    /**
     * Snapshot of the last combined event and detail list, used by reportIfChanged to skip
     * repeats; it is null until the first report.
     */
    public List<LogEntry> lastEvents2 = null;

    public interface CheckRunnable {
        ScanResult2 run();
    }

    public boolean isAboveThreshold(Integer num) {
        // Only levels 3 and above enable a check; a null level disables it.
        return num != null && num.intValue() > 2;
    }

    public ReportingCheck(EventReporter eventReporter) {
        this.reporter = eventReporter;
        this.eventLogger = eventReporter.getEventLogger();
    }

    public void onEvent(String str, String str2) {
    }

    public void addJsonEvent(String str, JSONObject jSONObject) {
        if (LogGate.isLoggable("", StringDecoder.decode(""))) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
            jSONObject.toString();
        }
        this.pendingEvents.add(new JsonEvent(str, jSONObject));
    }

    public void addCertificateEvent(String str, X509Certificate x509Certificate) {
        if (LogGate.isLoggable("", StringDecoder.decode(""))) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
            x509Certificate.toString();
        }
        this.pendingEvents.add(new CertificateEvent(str, x509Certificate));
    }

    public void addListEvent(String str, List<String> list) {
        if (LogGate.isLoggable("", StringDecoder.decode(""))) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
            list.toString();
        }
        this.pendingEvents.add(new ListEvent(str, list));
    }

    public void addPendingEvent(String str, String str2) {
        if (LogGate.isLoggable("", StringDecoder.decode(""))) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
        }
        this.pendingEvents.add(new KeyValueEvent(str, str2));
    }

    public void addPendingDetail(String str, String str2) {
        if (LogGate.isLoggable("", StringDecoder.decode(""))) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
        }
        this.pendingDetails.add(new KeyValueEvent(str, str2));
    }

    public final void sendEvents(String str) {
        if (this.pendingEvents.isEmpty() && this.pendingDetails.isEmpty()) {
            return;
        }
        // The live lists are passed and then cleared after report returns, so a reporter that
        // keeps these references sees them emptied.
        this.reporter.report(str, this.pendingEvents, this.pendingDetails);
        this.pendingEvents.clear();
        this.pendingDetails.clear();
    }

    public void flushEvents(String str) {
        if (this.pendingEvents.isEmpty() && this.pendingDetails.isEmpty()) {
            return;
        }
        // Copies are handed over because the originals are cleared right after reportAsync
        // returns, possibly before the asynchronous work reads them.
        ArrayList arrayList = new ArrayList(this.pendingEvents.size());
        arrayList.addAll(this.pendingEvents);
        ArrayList arrayList2 = new ArrayList(this.pendingDetails.size());
        arrayList2.addAll(this.pendingDetails);
        this.reporter.reportAsync(str, arrayList, arrayList2);
        this.pendingEvents.clear();
        this.pendingDetails.clear();
    }

    public void reportIfChanged(String str, Integer num) {
        List<LogEntry> list = this.pendingEvents;
        // Events and details are merged into one list so they compare as a single set against the
        // last report.
        ArrayList arrayList = new ArrayList(list.size() + this.pendingDetails.size());
        arrayList.addAll(list);
        List<LogEntry> list2 = this.pendingDetails;
        arrayList.addAll(list2);
        List<LogEntry> list3 = this.lastEvents2;
        if (list3 == null) {
            this.lastEvents2 = arrayList;
            reportOrFlush(str, num);
        } else if (list3.size() != arrayList.size() || !this.lastEvents2.containsAll(arrayList)) {
            this.lastEvents2 = arrayList;
            reportOrFlush(str, num);
        } else {
            // When nothing changed, the pending entries are dropped without being reported.
            list.clear();
            list2.clear();
        }
    }

    public void reportOrFlush(String str, Integer num) {
        // Only level 0 on the main thread takes the asynchronous path with copied lists. Any other
        // level, a null level, or a call from a background thread reports synchronously.
        if (num != null && num.intValue() == 0 && isMainThread()) {
            flushEvents(str);
        } else {
            sendEvents(str);
        }
    }

    public final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void logResult(String str, ScanResult2 scanResult2) {
        // A result with any false flag logs FAILED, even when isThreat is false.
        logWithSeverity(str, !scanResult2.hasMissingFlag() ? CheckOutcome.Severity.PASSED : CheckOutcome.Severity.FAILED, scanResult2.getDuration());
    }

    public final void logWithSeverity(String str, CheckOutcome.Severity severity, Long l) {
        this.eventLogger.log(str, severity, l);
    }

    public ScanResult2 runTimed(CheckRunnable checkRunnable) {
        // Both timestamps come from nanoTime reduced to milliseconds, so the duration ignores
        // wall-clock changes; readings 5,000,000 ns apart give 5.
        long nanoTime = System.nanoTime() / 1000000;
        ScanResult2 run = checkRunnable.run();
        run.setDuration((System.nanoTime() / 1000000) - nanoTime);
        return run;
    }
}
