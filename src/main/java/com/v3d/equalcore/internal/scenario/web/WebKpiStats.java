/*
 * Gathers the measurements of one web test (start and end times, this app's received and sent byte
 * counters sampled at start and end, content size, an error count and the distinct element names)
 * and copies them into an EQWebKpiPart. The byte sizes stay 0 until both recordStart and recordEnd
 * have run. applyTo then works out session time and mean download rate from those values.
 */
package com.v3d.equalcore.internal.scenario.web;

import com.v3d.equalcore.internal.kpi.part.EQWebKpiPart;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.FormatUtils;

import java.util.HashSet;

public class WebKpiStats {

    private long startTime = 0L;
    private long endTime = 0L;
    /**
     * -1 means the counter has not been sampled; the size getters return 0 until both samples of a
     * pair are non-negative.
     */
    private long rxStart = -1L;
    private long rxEnd = -1L;
    private long txStart = -1L;
    private long txEnd = -1L;
    private int contentSize = -1;
    private int errorCount = 0;
    /**
     * A set, so an element added more than once counts once in the element number.
     */
    private HashSet<String> elements = new HashSet<>();

    public void addElement(String element) {
        elements.add(element);
    }

    public long getDownloadedSize() {
        // Difference of the two UID counter samples, e.g. rxStart 1000 and rxEnd 5000 give 4000
        // bytes downloaded.
        return (rxEnd >= 0 && rxStart >= 0) ?
                rxEnd - rxStart :
                0L;
    }

    public long getUploadedSize() {
        return (txEnd >= 0 && txStart >= 0) ?
                txEnd - txStart :
                0L;
    }

    public long getStartTime() {
        return startTime;
    }

    public void recordStart() {
        // Counters are read for this app's UID, so traffic of other apps is not counted.
        rxStart = DeviceUtils.getUidDownloadBytes(android.os.Process.myUid());
        txStart = DeviceUtils.getUidUploadBytes(android.os.Process.myUid());
    }

    public void recordEnd() {
        rxEnd = DeviceUtils.getUidDownloadBytes(android.os.Process.myUid());
        txEnd = DeviceUtils.getUidUploadBytes(android.os.Process.myUid());
    }

    public void incrementErrorCount() {
        errorCount++;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void applyTo(EQWebKpiPart kpiPart) {
        applyTo(kpiPart, Long.MAX_VALUE);
    }

    /**
     * Long.MAX_VALUE means no explicit session time; then endTime - startTime is used when both
     * are positive, and otherwise the part keeps whatever session time it already had.
     */
    public void applyTo(EQWebKpiPart kpiPart, long sessionTime) {
        if (sessionTime != Long.MAX_VALUE) {
            kpiPart.setSessionTime(sessionTime);
        } else if (endTime > 0 && startTime > 0) {
            kpiPart.setSessionTime(endTime - startTime);
        }

        if (contentSize != -1) {
            kpiPart.setContentSize(contentSize);
        }

        kpiPart.setDownloadedSize(getDownloadedSize());
        kpiPart.setUploadedSize(getUploadedSize());

        // Reads the session time back from the part, so a value set before this call also counts;
        // the rate is skipped when it is zero or negative.
        if (kpiPart.getSessionTime() > 0) {
            kpiPart.setMeanDataRateA((float) FormatUtils.computeBitrateDouble(getDownloadedSize(),
                    kpiPart.getSessionTime()));
        }

        kpiPart.setElementNumber(elements.size());
        kpiPart.setElementNumberError(errorCount);
    }
}
