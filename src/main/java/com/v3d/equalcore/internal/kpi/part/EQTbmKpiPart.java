package com.v3d.equalcore.internal.kpi.part;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.format.KpiSource;
import com.v3d.equalcore.internal.database.type.HashMapType;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * TbmKPI part
 * Tbm KPI part contain all information needed for the Tbm measurement.
 */
@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue"})
@DatabaseTable(tableName = "tbm_kpipart")
public class EQTbmKpiPart extends KpiPart implements Cloneable {

    /**
     * Name of database's table
     */
    public static final String TABLE_NAME = "tbm_kpipart";

    /**
     * Name of database's ID column on the table
     */
    public static final String FIELD_ID = "tbm_part_id";

    private static final long serialVersionUID = 1;


    /**
     * Id
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * Termination Message
     */
    @DatabaseField(columnName = "tbm_terminaison_code_msg")
    private String mTerminaisonCodeMsg = null;

    /**
     * Duration of the measure
     */
    @DatabaseField(columnName = "tbm_duration")
    private Long mDuration = null;

    /**
     * Values of each TBM event, keyed by the event's server id
     */
    @DatabaseField(columnName = "tbm_values", persisterClass = HashMapType.class)
    private final HashMap<Integer, String> mValues = new HashMap<Integer, String>();

    /**
     * Empty constructor
     */
    public EQTbmKpiPart() {

    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * Get the Terminaison message
     * @return the Terminaison message
     */
    public String getTerminaisonCodeMsg() {
        return mTerminaisonCodeMsg;
    }

    /**
     * Set the termination message
     * @param terminaisonCodeMsg the termination Message
     */
    public void setTerminaisonCodeMsg(String terminaisonCodeMsg){
        this.mTerminaisonCodeMsg = terminaisonCodeMsg;
    }

    /**
     * Set the duration
     * @param duration the duration
     */
    public void setDuration(Long duration){
        this.mDuration = duration;
    }


    /**
     * Get the duration
     * @return the duration, 0 if not set
     */
    public Integer getDuration(){
        // intValue() narrows the stored long, so a duration above Integer.MAX_VALUE wraps to a
        // negative or smaller number.
        if(mDuration != null){
            return mDuration.intValue();
        }
        return 0;
    }

    /**
     * Get the values, keyed by the event's server id
     * @return the values
     */
    public HashMap<Integer, String> getValues() {
        // Returns the live map, not a copy, so changes made by the caller alter this part and what
        // toString emits.
        return this.mValues;
    }

    /**
     * Set the value of one event (replaces any previous value)
     * @param event the event to add
     * @param value the value to add
     */
    public void addValue(@NonNull EQKpiEvents event, @NonNull String value){

        EQLog.d("V3D-EQ-TBM", "addValue("+event+", "+value+")");
        // Values are keyed by server id, so a second value for the same event replaces the first.
        this.mValues.put(event.getServerId(), value);
    }

    /*
        To String
     */
    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();

        try{
            // Append the values sorted by key
            ArrayList<Integer> keys = new ArrayList<Integer>();
            // Keys are parsed again from their text form, so a non-numeric key throws and goes to
            // the catch block.
            for(Object key : mValues.keySet()){
                keys.add(Integer.parseInt(String.valueOf(key)));
            }
            Collections.sort(keys);
            StringBuilder strKeys = new StringBuilder();
            for(Integer key : keys){
                // The server id is used as an index into EQKpiEvents.values(), for the log only.
                // An id outside that array throws and goes to the catch block, and the values
                // already appended stay in the result.
                strKeys.append(StringUtils2.toStringOrNull(EQKpiEvents.values()[key.intValue()]));
                strKeys.append(", ");
                // Each value is preceded by its own semicolon, so the result joins directly after
                // the duration.
                result.append(";");
                result.append(StringUtils2.toStringOrNull(mValues.get(key)));
            }
            EQLog.i("V3D-EQ-TBM", "Order: "+strKeys);
        }catch(Exception e){
            StringBuilder strKeys = new StringBuilder();
            for(Object key : mValues.keySet()){
                strKeys.append(key);
                strKeys.append(",");
            }
            EQLog.w("V3D-EQ-TBM", "Invalid key: "+strKeys+"("+e+")");
        }

        // Example: message "end", duration 30 and values {5: "a", 2: "b"} give "end;30;b;a", with
        // the values in key order.
        String retval = StringUtils2.toStringOrNull(mTerminaisonCodeMsg) + ";"
                + StringUtils2.toStringOrNull(mDuration)
                + StringUtils2.toStringOrNull(result);
        EQLog.d("V3D-EQ-TBM", "kpi part = "+retval);
        return retval;
    }

    @Nullable
    public String getProtoTerminaisonCodeMsg() {
        return mTerminaisonCodeMsg;
    }

    @Nullable
    public Integer getProtoDuration() {
        if(mDuration != null) {
            return mDuration.intValue();
        }
        return null;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    /*
     * Cloneable
     */

    /**
     * Constructor with the HashMap in parameters
     * @param values the values to copy
     */
    public EQTbmKpiPart(HashMap<Integer, String> values){
        this();
        // putAll copies the entries into this part's own map, so later changes to the given map do
        // not reach it.
        this.mValues.putAll(values);
    }

    /**
     * Constructor from a source; reads its events, then always fails with a NullPointerException
     */
    public EQTbmKpiPart(@NonNull KpiSource source){
        this();
        source.getEvents();
        throw null;
    }

    /**
     * Copy constructor
     * @param part the part to copy
     */
    public EQTbmKpiPart(EQTbmKpiPart part){
        // Copies the values, message and duration. mId keeps its default of 0, so the copy is
        // treated as a new row.
        this(part.mValues);
        this.mTerminaisonCodeMsg = part.mTerminaisonCodeMsg;
        this.mDuration = part.mDuration;
    }

    /**
     * Clone through the copy constructor
     * @return the clone object
     */
    @Override
    public EQTbmKpiPart clone() throws CloneNotSupportedException{
        // Does not call super.clone(), so there is no field-by-field copy; the result is built by
        // the copy constructor.
        return new EQTbmKpiPart(this);
    }
}
