/*
 * Converts a list of TraceRecord to a JSON array of filter objects, each holding a type, a list of
 * string values, an operator and a reverse flag, and back again. The encoder isolates failures per
 * record, while the decoder stops at the first bad element.
 */
package com.v3d.equalcore.internal.task.serializer.step;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.report.batch.TraceRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitionFilterSerializer {

    @NonNull
    public JSONArray toJson(@NonNull List<TraceRecord> traces){
        JSONArray transFilterArray = new JSONArray();
        for (TraceRecord trace : traces) {
            try {
                // type, values, operator and reverse_filter come from getName, getEntries, getTag
                // and isFlagged, the same order in which fromJson passes them to the TraceRecord
                // constructor.
                JSONObject trans_obj = new JSONObject();
                trans_obj.put("type", trace.getName());

                JSONArray valuesArray = new JSONArray();

                for(String value : trace.getEntries()){
                    valuesArray.put(value);
                }

                trans_obj.put("values", valuesArray);
                trans_obj.put("operator", trace.getTag());
                trans_obj.put("reverse_filter", trace.isFlagged());
                transFilterArray.put(trans_obj);
            } catch (JSONException e) {
                EQLog.w("SsmStepEntitySerializer", e.getMessage());
            }
        }
        return transFilterArray;
    }

    @NonNull
    public List<TraceRecord> fromJson(@Nullable JSONArray transFilterArray){
        List<TraceRecord> transFilterEntries = new ArrayList<>();
        if (transFilterArray!= null) {
            // One try covers the whole loop, so decoding ends at the first element that is not an
            // object, lacks "values" or "type", or has an unreadable value, and the records added
            // before it are returned; with three elements where the second lacks "type", the list
            // holds only the first.
            try {
                JSONObject itemObj;
                JSONArray valuesArray;
                for (int i = 0; i < transFilterArray.length(); i++) {
                    itemObj = transFilterArray.getJSONObject(i);

                    // "values" is required: getJSONArray throws when the key is missing instead of
                    // returning null.
                    valuesArray = itemObj.getJSONArray("values");
                    LinkedList<String> traceValueList = new LinkedList<>();
                    if (valuesArray != null) {
                        for (int j = 0; j < valuesArray.length(); j++) {
                            // Each value is kept as text, so a numeric entry such as 5 becomes
                            // "5".
                            traceValueList.add(String.valueOf(valuesArray.getString(j)));
                        }
                    }

                    // operator and reverse_filter are optional: when absent they become null and
                    // false.
                    transFilterEntries.add(
                            new TraceRecord(
                                    itemObj.getString("type"),
                                    traceValueList,
                                    itemObj.optString("operator", null),
                                    itemObj.optBoolean("reverse_filter", false)
                            )
                    );
                }
            } catch (JSONException e) {
                EQLog.w("SsmStepEntitySerializer", e.getMessage());
            }
        }
        return transFilterEntries;
    }
}
