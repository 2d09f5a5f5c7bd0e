/*
 * Pairs an integer count with a list of TraceRecord entries, both returned as given.
 */
package com.v3d.equalcore.internal.report.batch;

import androidx.annotation.NonNull;

import java.util.List;

public class ReportBatch {

    /**
     * Stored independently of entries.size(); nothing here keeps the two in step.
     */
    private final int count;
    @NonNull
    private final List<TraceRecord> entries;

    public ReportBatch(int count, @NonNull List<TraceRecord> entries) {
        this.count = count;
        this.entries = entries;
    }

    public int getCount() {
        return count;
    }

    @NonNull
    public List<TraceRecord> getEntries() {
        return entries;
    }

}
