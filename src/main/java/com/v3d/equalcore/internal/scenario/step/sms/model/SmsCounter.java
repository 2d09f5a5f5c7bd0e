/*
 * Events arrive through addEvent, and counters and timestamps through setters. buildKpi reads them
 * all to fill the SMS part of the given KPI, and returns that same object. addEvent and buildKpi
 * lock the instance, so an event added during a build waits until the build finishes.
 */
package com.v3d.equalcore.internal.scenario.step.sms.model;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configuration.model.scenario.step.SmsStepConfig;
import com.v3d.equalcore.internal.kpi.base.EQSmsKpi;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the events of one SMS session and writes their timings into the SMS KPI part: parts
 * sent, time from the first sending event to the last sent one, and the end-to-end time of an
 * echoed message.
 */
public class SmsCounter {

    private final List<EQSMSEvent> events = new ArrayList<>();
    private SmsStepConfig config;
    private int sentParts;
    /**
     * -1 means not set. buildKpi writes the end-to-end time only once sentTimestamp is positive
     * and the reception is not earlier than it.
     */
    private long sentTimestamp = -1;
    private long receptionTimestamp = -1;

    public synchronized void addEvent(@NonNull EQSMSEvent event) {
        events.add(event);
    }

    public void setConfig(SmsStepConfig config) {
        this.config = config;
    }

    public int getSentParts() {
        return sentParts;
    }

    public void setSentParts(int sentParts) {
        this.sentParts = sentParts;
    }

    public void setSentTimestamp(long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public void setReceptionTimestamp(long receptionTimestamp) {
        this.receptionTimestamp = receptionTimestamp;
    }

    @NonNull
    public synchronized EQSmsKpi buildKpi(@NonNull EQSmsKpi kpi) {
        kpi.getSmsKpiPart().setPartsSuccess(sentParts);
        long firstSending = -1;
        long lastSent = -1;
        for (EQSMSEvent event : events) {
            // The earliest TRANSFERING and the latest TRANSFERED win. For example, TRANSFERING at
            // 1000 and 1200 with TRANSFERED at 3000 and 3500 give a transfer time of 3500 - 1000 =
            // 2500. FAILED events count for neither.
            if (event.getState() == EQSMSEvent.State.TRANSFERING && (firstSending < 0 || event.getTimestamp() < firstSending)) {
                firstSending = event.getTimestamp();
            } else if (event.getState() == EQSMSEvent.State.TRANSFERED && event.getTimestamp() > lastSent) {
                lastSent = event.getTimestamp();
            }
        }
        if (firstSending >= 0 && lastSent >= firstSending) {
            kpi.getSmsKpiPart().setTransferTime(lastSent - firstSending);
        }
        if (sentTimestamp > 0 && receptionTimestamp >= sentTimestamp) {
            kpi.getSmsKpiPart().setE2eTime(receptionTimestamp - sentTimestamp);
        }
        // Without a config, the timeout is left as the part had it.
        if (config != null) {
            kpi.getSmsKpiPart().setTimeout(config.getTimeout());
        }
        return kpi;
    }
}
