/*
 * Stores and reloads one EQTbmKpi session per key through ObjectCacheUtils, and decides whether a
 * stored session is still usable. The key comes from the constructor suffix. The load methods
 * differ only in how old the stored session may be: loadAny applies no check, loadCurrent checks
 * without an age limit, and loadRecent allows up to 48 hours. Every age-checked load goes through
 * isRecent, which also rejects sessions that lack device information.
 */
package com.v3d.equalcore.internal.timebasedmonitoring;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.utils.ObjectCacheUtils;

public class TbmDataPersister {

    private static final String TAG = "TbmDataPersister";

    @NonNull
    private final Context context;

    @NonNull
    private final String key;

    public TbmDataPersister(@NonNull Context context, @NonNull String suffix) {
        this.context = context;
        // Monitors built with the same suffix read and write the same cache entry, and different
        // suffixes never see each other's data.
        this.key = "com.v3d.eqcore.tbm_provider_session_" + suffix + ".save";
    }

    public void save(EQTbmKpi event) {
        EQLog.v(TAG, "saveCurrentData(" + event + ")");
        ObjectCacheUtils.saveToCache(context, key, event, false);
    }

    @Nullable
    public EQTbmKpi loadRecent() {
        // 48 hours
        return loadWithin(172800000L);
    }

    @Nullable
    EQTbmKpi loadAny() {
        if (ObjectCacheUtils.existsInFiles(context, key)) {
            return (EQTbmKpi) ObjectCacheUtils.loadFromCache(context, key);
        } else {
            EQLog.d(TAG, "Didn't find existing file");
            return null;
        }
    }

    @Nullable
    EQTbmKpi loadCurrent() {
        // Long.MAX_VALUE removes the age limit, but isRecent still rejects sessions with no device
        // information or a session id that is not in the past.
        return loadWithin(Long.MAX_VALUE);
    }

    @Nullable
    @VisibleForTesting
    EQTbmKpi loadWithin(long threshold) {
        EQLog.d(TAG, "loadCurrentData()");
        if (ObjectCacheUtils.existsInFiles(context, key)) {
            EQTbmKpi data = (EQTbmKpi) ObjectCacheUtils.loadFromCache(context, key);
            if (isRecent(data, System.currentTimeMillis(), threshold)) {
                return data;
            }
        } else {
            EQLog.d(TAG, "Didn't find existing file");
        }

        return null;
    }

    public void delete() {
        EQLog.d(TAG, "deleteCurrentData()");
        ObjectCacheUtils.deleteFromFiles(context, key);
    }

    /**
     * The session id is treated as a start time in milliseconds. For example, with now = 1000,
     * sessionId = 400 and threshold = 500, the elapsed time is 600, so the result is false. An
     * elapsed time of exactly 0, or a negative one, also fails.
     */
    boolean isRecent(@Nullable EQTbmKpi data, long now, long threshold) {
        if (data != null) {
            long timeElapsed = now - data.getSessionId();

            EQLog.v(TAG, "Time elapsed since last persisted event : "+timeElapsed);

            if (data.getDeviceInformationKpiPart() == null) {
                // DeviceInformationKpi is mandatory. We consider that an object without it is corrupted
                return false;
            }

            return timeElapsed > 0 && timeElapsed <= threshold;
        }
        return false;
    }
}
