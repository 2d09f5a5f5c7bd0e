/*
 * Reads and writes a MessageTask as a flat JSON object of three flags, an interval and a roaming
 * mode. The roaming mode is stored as its enum ordinal. Any JSON error while reading is logged and
 * a default MessageTask is returned.
 */
package com.v3d.equalcore.internal.task.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.tasks.MessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingTaskSerializer {
    /**
     * Create a MessageTask from JSONObject
     *
     * @param jsonTask the task as a JSON string
     * @return the task
     */
    @NonNull
    public MessageTask deserialize(@NonNull String jsonTask) {
        try {
            JSONObject jsonObject = new JSONObject(jsonTask);

            return new MessageTask(jsonObject.getBoolean("enabled"),
                    jsonObject.getBoolean("message_enabled_by_user"),
                    jsonObject.getInt("interval"),
                    jsonObject.getBoolean("wifi_only"),
                    RoamingMode.values()[jsonObject.getInt("roaming_mode")]);
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
            // Missing or mistyped keys end here, giving a default task rather than null.
            return new MessageTask();
        }
    }

    /**
     * Method to serialize the configuration
     */
    @NonNull
    public String serialize(@NonNull MessageTask task) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enabled", task.isActive());
            jsonObject.put("message_enabled_by_user", task.isRetry());
            jsonObject.put("interval", task.getTaskId());
            jsonObject.put("wifi_only", task.isSendReceipt());
            // Writes the position of the mode in the enum, e.g. the second constant is stored as
            // 1.
            jsonObject.put("roaming_mode", task.getRoamingMode().ordinal());
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return jsonObject.toString();
    }
}
