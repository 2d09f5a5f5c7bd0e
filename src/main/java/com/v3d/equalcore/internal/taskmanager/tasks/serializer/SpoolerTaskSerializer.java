/*
 * Converts a SpoolerTask to and from a flat JSON object: the print settings as ints and booleans,
 * the roaming mode as an int, and max pages as an optional key. A JSONException on reading, such
 * as any other key missing, returns a default SpoolerTask. On writing, the keys put so far are
 * returned.
 */
package com.v3d.equalcore.internal.taskmanager.tasks.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.tasks.SpoolerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a spooler task as JSON, for the task manager. The roaming mode is kept by its ordinal; an absent max pages stays absent.
 */
public class SpoolerTaskSerializer {

    @NonNull
    public SpoolerTask deserialize(@NonNull String jsonTask) {
        try {
            JSONObject json = new JSONObject(jsonTask);
            // Only "max_pages" is checked with has, so its absence gives null while every other
            // key is required. The roaming int must fall inside RoamingMode.values(), or
            // ArrayIndexOutOfBoundsException escapes the catch.
            return new SpoolerTask(json.getBoolean("enabled"), json.getInt("job_id"), json.getInt("page_count"),
                    json.getInt("copies"), json.getInt("quality"), json.getBoolean("duplex"), json.getInt("orientation"),
                    json.getInt("paper_size"), RoamingMode.values()[json.getInt("roaming_mode")],
                    json.has("max_pages") ? json.getInt("max_pages") : null);
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return new SpoolerTask();
    }

    @NonNull
    public String serialize(@NonNull SpoolerTask task) {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", task.isActive());
            json.put("job_id", task.getJobId());
            json.put("page_count", task.getPageCount());
            json.put("copies", task.getCopies());
            json.put("quality", task.getQuality());
            json.put("duplex", task.isDuplex());
            json.put("orientation", task.getOrientation());
            json.put("paper_size", task.getPaperSize());
            json.put("roaming_mode", task.getRoamingMode().ordinal());
            // When getMaxPages() is null, put drops the key, so the has check in deserialize turns
            // it back into null.
            json.put("max_pages", task.getMaxPages());
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return json.toString();
    }
}
