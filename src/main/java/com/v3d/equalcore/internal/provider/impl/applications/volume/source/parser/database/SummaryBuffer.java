package com.v3d.equalcore.internal.provider.impl.applications.volume.source.parser.database;

import android.app.usage.NetworkStats;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;

import org.json.JSONArray;

/**
 * Collects summaries as JSON for one table and logs them under "AUTO-DATA-" plus the upper-cased
 * table name. Both methods are synchronized.
 */
public class SummaryBuffer
{

    @NonNull
    private final String tag;
    @Nullable
    private JSONArray buffer;

    SummaryBuffer(@NonNull String table)
    {
        this.tag = table;
    }

    /**
     * Recording is disabled: the summary is ignored.
     *
     * @param bucket the summary
     * @param type   the network type of the summary
     * @param id     the main subscriber id of the summary
     */
    public synchronized void record(@NonNull NetworkStats.Bucket bucket, int type, @Nullable String id)
    {
    }

    /**
     * Logs the buffered summaries and sets the buffer to null
     */
    public synchronized void flush()
    {
        // When nothing has been recorded the buffer stays null, and flush logs nothing.
        if (buffer != null)
        {
            EQLog.v("AUTO-DATA-" + tag.toUpperCase(), buffer.toString());
            // Resetting the buffer means each batch is logged once at most.
            buffer = null;
        }
    }

}
