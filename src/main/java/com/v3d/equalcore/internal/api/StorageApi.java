/*
 * Declares storage limits (maximum time, minimum size, minimum percentage), result clearing by
 * service mode, type and date, and per-mode service enabling.
 */
package com.v3d.equalcore.internal.api;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;

import java.util.Date;

public interface StorageApi extends Api {
    //API for storage
    int getMaxStorageTime();
    /**
     * The parameter gives this time in seconds.
     */
    void setMaxStorageTime(int maxTimeInSecond);

    int getMinStorageSize();
    /**
     * The parameter gives this size in kilobytes.
     */
    void setMinStorageSize(int minSizeInKb);

    int getMinStoragePercentage();
    void setMinStoragePercentage(int minStoragePercentage);

    void clearResults(EQServiceMode mode, EQService type, Date date);
    void clearResults(Date date);
    void clearResults(EQServiceMode mode, EQService type);
    void clearResults();

    /**
     * Varargs lets one call enable several service types for a single mode.
     */
    void setEnabled(EQServiceMode mode, EQService ...type);
    boolean isEnabled(EQServiceMode mode, EQService type);
    boolean isEventEnable(int eventId);
}
