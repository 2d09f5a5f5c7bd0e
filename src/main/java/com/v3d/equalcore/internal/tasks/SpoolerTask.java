/*
 * Holds spooler job settings: an active flag, a job id, page count, copies, quality, a duplex
 * flag, orientation, paper size, a roaming mode and an optional page cap. All fields are final and
 * are set once by one of the two constructors. The page cap is a boxed Integer that may be null,
 * and the default constructor sets it to null.
 */
package com.v3d.equalcore.internal.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.RoamingMode;

public class SpoolerTask implements TaskConfiguration {
    private final boolean active;
    private final int jobId;
    private final int pageCount;
    private final int copies;
    private final int quality;
    private final boolean duplex;
    private final int orientation;
    private final int paperSize;
    @NonNull
    private final RoamingMode roamingMode;
    @Nullable
    private final Integer maxPages;

    public SpoolerTask(boolean active,
                int jobId,
                int pageCount,
                int copies,
                int quality,
                boolean duplex,
                int orientation,
                int paperSize,
                @NonNull RoamingMode roamingMode,
                @Nullable Integer maxPages) {
        this.active = active;
        this.jobId = jobId;
        this.pageCount = pageCount;
        this.copies = copies;
        this.quality = quality;
        this.duplex = duplex;
        this.orientation = orientation;
        this.paperSize = paperSize;
        this.roamingMode = roamingMode;
        // maxPages may be null; code that unboxes it into an int must check first, because
        // unboxing null throws NullPointerException.
        this.maxPages = maxPages;
    }

    public int getCopies() {
        return copies;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Returns null for a default instance, so compare against null before using the value as an
     * int.
     */
    public Integer getMaxPages() {
        return maxPages;
    }

    public int getJobId() {
        return jobId;
    }

    public int getQuality() {
        return quality;
    }

    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPaperSize() {
        return paperSize;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDuplex() {
        return duplex;
    }

    /**
     * Default constructor
     */
    public SpoolerTask() {
        this.active = false;
        this.jobId = -1;
        this.pageCount = -1;
        this.copies = -1;
        this.quality = -1;
        this.duplex = false;
        this.orientation = -1;
        this.paperSize = -1;
        this.roamingMode = RoamingMode.OFF;
        this.maxPages = null;
    }

    /**
     * Unlike the id-based names of some other tasks, this is always SPOOLER_TASK.
     */
    public String getTaskName() {
        return "SPOOLER_TASK";
    }
}
