/*
 * Converts a TicketTask to and from a four-key JSON object, storing the roaming mode as its
 * ordinal. Reading needs every key, and a JSONException returns a default TicketTask; writing
 * returns whatever keys were put before any failure.
 */
package com.v3d.equalcore.internal.taskmanager.tasks.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.tasks.TicketTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a ticket task as JSON, for the task manager. The roaming mode is kept by its ordinal.
 */
public class TicketTaskSerializer {

    @NonNull
    public TicketTask deserialize(@NonNull String jsonTask) {
        try {
            JSONObject json = new JSONObject(jsonTask);
            // The stored int indexes RoamingMode.values(), so an out-of-range value throws
            // ArrayIndexOutOfBoundsException rather than JSONException.
            return new TicketTask(json.getBoolean("enabled"), json.getInt("task_id"), json.getBoolean("send_copy"),
                    RoamingMode.values()[json.getInt("roaming_mode")]);
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return new TicketTask();
    }

    @NonNull
    public String serialize(@NonNull TicketTask task) {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", task.isActive());
            json.put("task_id", task.getTaskId());
            json.put("send_copy", task.isSendCopy());
            json.put("roaming_mode", task.getRoamingMode().ordinal());
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return json.toString();
    }
}
