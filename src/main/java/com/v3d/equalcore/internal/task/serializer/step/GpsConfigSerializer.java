/*
 * Maps a GpsConfiguration to and from six JSON keys, accepting input either as raw text or as an
 * already parsed JSONObject; both readers return a default GpsConfiguration instead of throwing
 * when reading fails.
 */
package com.v3d.equalcore.internal.task.serializer.step;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.logger.EQLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GpsConfigSerializer {

    @NonNull
    public GpsConfiguration fromJson(@NonNull String value) {
        // Parsing the text and reading the keys share one try, so both invalid JSON and a missing
        // or mistyped key lead to the default configuration.
        try {
            JSONObject json = new JSONObject(value);
            // search_time is read as a long while the other numbers are ints; toJson writes
            // getSearchTime under the same key.
            return new GpsConfiguration(
                    json.getInt("status"),
                    json.getLong("search_time"),
                    json.getInt("accuracy"),
                    json.getInt("mode"),
                    json.getInt("location_trigger"),
                    json.getBoolean("activity_enabled")
            );
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return new GpsConfiguration();
    }

    @NonNull
    public GpsConfiguration fromJson(@NonNull JSONObject json) {
        try {
            return new GpsConfiguration(
                    json.getInt("status"),
                    json.getLong("search_time"),
                    json.getInt("accuracy"),
                    json.getInt("mode"),
                    json.getInt("location_trigger"),
                    json.getBoolean("activity_enabled")
            );
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return  new GpsConfiguration();
    }

    @NonNull
    public String toJson(@NonNull GpsConfiguration gpsConfig){
        // Returns the text form; if a put throws, the keys written before it are kept.
        JSONObject json = new JSONObject();
        try {
            json.put("status", gpsConfig.getStatus());
            json.put("search_time", gpsConfig.getSearchTime());
            json.put("accuracy", gpsConfig.getAccuracy());
            json.put("mode", gpsConfig.getMode());
            json.put("location_trigger", gpsConfig.getLocationTrigger());
            json.put("activity_enabled", gpsConfig.isActivityEnabled());
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return json.toString();
    }
}
