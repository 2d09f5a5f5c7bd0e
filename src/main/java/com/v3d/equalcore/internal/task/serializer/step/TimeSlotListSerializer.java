/*
 * Converts a list of ActivePeriod to a JSON array of objects with weekday, period_start and
 * period_end, and back again. Both directions handle each period in its own try, so one unreadable
 * entry is logged and dropped while the others survive.
 */
package com.v3d.equalcore.internal.task.serializer.step;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.manager.guard.settings.model.ActivePeriod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlotListSerializer {
    @NonNull
    public JSONArray toJson(@NonNull List<ActivePeriod> periodList){
        JSONArray periodArray = new JSONArray();
        // Each period gets its own object, which is appended only after all three puts succeed, so
        // a failing put never leaves a half-filled object in the array.
        for (ActivePeriod activePeriod : periodList) {
            try {
                JSONObject periodObj = new JSONObject();
                periodObj.put("weekday", activePeriod.getWeekday());
                periodObj.put("period_start", activePeriod.getPeriodStart());
                periodObj.put("period_end", activePeriod.getPeriodEnd());
                periodArray.put(periodObj);
            } catch (JSONException e) {
                EQLog.w("SsmStepEntitySerializer", e.getMessage());
            }
        }
        return periodArray;
    }

    @NonNull
    public List<ActivePeriod> fromJson(@Nullable JSONArray jsonArray){
        List<ActivePeriod> activePeriods = new ArrayList<>();
        JSONObject jsonObject;
        // A null array returns an empty list.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                    // weekday must be an integer; the period bounds are read with getString, which
                    // also accepts a number and returns its text.
                    int weekDay = jsonObject.getInt("weekday");
                    String periodStart = jsonObject.getString("period_start");
                    String periodStop = jsonObject.getString("period_end");
                    activePeriods.add(
                            new ActivePeriod(weekDay, periodStart, periodStop)
                    );
                } catch (JSONException e) {
                    EQLog.w("SsmStepEntitySerializer", e.getLocalizedMessage());
                }
            }
        }
        return activePeriods;
    }
}
