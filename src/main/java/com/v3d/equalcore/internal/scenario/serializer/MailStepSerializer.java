/*
 * Converts a mail step config to and from JSON. The outer object carries the type code and a
 * nested "step" object. Besides the common user-activity, Wi-Fi, trigger, filter, GPS and roaming
 * fields, the nested object holds the mail addresses, credentials, servers, port, timeout,
 * subject, attachment, file name and body. Triggers, filters and GPS go through their own
 * serializers. fromJson rebuilds the config from the same keys, field by field.
 */
package com.v3d.equalcore.internal.scenario.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.step.MailStepConfig;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mail step json serializer.
 */
public class MailStepSerializer implements StepSerializer<MailStepConfig> {

    @NonNull
    @Override
    public String toJson(@NonNull MailStepConfig step) {

        JSONObject entity = new JSONObject();
        JSONObject stepEntity = new JSONObject();
        try {
            // The type code is written at the outer level only; fromJson does not check it.
            entity.put("step_type", 4);

            stepEntity.put("user_activity", step.isMustByPassUserActivity());
            stepEntity.put("wifi_mode", step.isWiFiModeEnabled());
            stepEntity.put("step_triggers", new TriggerEventSerializer().toJson(step.getTriggers()));
            stepEntity.put("step_filters", new NetworkGenerationFilterSerializer().toJson(step.getFilters()));
            // Parsing the GPS serializer's string output nests it as a JSON object, matching
            // getJSONObject("gps") on the read side.
            stepEntity.put("gps", new JSONObject(new GpsConfigSerializer().toJson(step.getGps())));
            stepEntity.put("timeout", step.getTimeout());
            // On Android, put with a null value removes the key instead of storing null. If any of
            // these string getters returns null, the matching getString in fromJson throws and the
            // whole read returns null.
            stepEntity.put("password", step.getPassword());
            stepEntity.put("from", step.getFrom());
            stepEntity.put("to", step.getTo());
            stepEntity.put("subject", step.getSubject());
            stepEntity.put("port", step.getPort());

            stepEntity.put("incoming_server", step.getIncomingServer());
            stepEntity.put("outgoing_server", step.getOutgoingServer());
            // fromJson reads this with getInt, so the value must be a number or a numeric string
            // for the read to succeed.
            stepEntity.put("attachment", step.getAttachment());
            stepEntity.put("file_name", step.getFilename());
            stepEntity.put("content", step.getContent());

            // Stored as the enum ordinal; for example, the first RoamingMode constant is written
            // as 0 and read back as values()[0].
            stepEntity.put("roaming_mode", step.getRoamingMode().ordinal());

            entity.put("step", stepEntity);
        } catch (JSONException e) {
            // Whatever was put before the exception is still returned by the line below.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return entity.toString();
    }

    @Nullable
    @Override
    public MailStepConfig fromJson(String data) {

        JSONObject entity;
        try {

            // Only the nested "step" object is read; the outer "step_type" is ignored.
            entity = new JSONObject(data).getJSONObject("step");

            // Arguments are positional and must follow MailStepConfig's parameter order. JSON key
            // order does not matter, since each value is fetched by name. An out-of-range roaming
            // ordinal throws ArrayIndexOutOfBoundsException, which is not caught here.
            return new MailStepConfig(entity.getBoolean("user_activity"),
                    entity.getBoolean("wifi_mode"),
                    new TriggerEventSerializer().fromJson(entity.getJSONArray("step_triggers")),
                    new NetworkGenerationFilterSerializer().fromJson(entity.getJSONArray("step_filters")),
                    new GpsConfigSerializer().fromJson(entity.getJSONObject("gps")),
                    entity.getInt("timeout"),
                    entity.getString("password"),
                    entity.getString("from"),
                    entity.getString("to"),
                    entity.getString("subject"),
                    entity.getInt("port"),
                    entity.getString("incoming_server"),
                    entity.getString("outgoing_server"),
                    entity.getInt("attachment"),
                    entity.getString("file_name"),
                    entity.getString("content"),
                    RoamingMode.values()[entity.getInt("roaming_mode")]);

        } catch (JSONException e) {
            // Any missing key, wrong-typed value or unparsable input ends here, and the method
            // returns null.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return null;
    }
}
