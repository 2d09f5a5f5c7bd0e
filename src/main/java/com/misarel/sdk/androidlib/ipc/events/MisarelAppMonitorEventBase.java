/*
 * Holds and transports the fields shared by every monitor event: source app identifier, session
 * number, process id, serial number, type id, and broadcast and reception times in microseconds.
 * Subclasses add their own fields by overriding the @CallSuper serialize and deserialize methods
 * for Intent extras and JSONObject, calling these versions first. serializeToString drives the
 * JSON override through dynamic dispatch, so a subclass's members land in the same string. All
 * values are boxed and may be null, and the getters are final and return the fields as stored.
 */
package com.misarel.sdk.androidlib.ipc.events;

import android.content.Intent;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.misarel.mx.android.IntentOps;
import com.misarel.mx.android.serializationUtil.JSONObjectOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.exceptions.DeserializationFailureException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.SerializationFailureException;
import com.misarel.mx.java.time.Timestamp;

import org.json.JSONObject;

public abstract class MisarelAppMonitorEventBase
        implements IMisarelAppMonitorEvent {

    //region PROPERTY KEYS

    private final static String SOURCE_APP_IDENTIFIER__PROPERTY_KEY = "sourceAppIdentifier";
    /**
     * The identifier key above and these keys are shared by the Intent and JSON forms. The
     * process-id key is "sourceAppSessionPID", while its getter is getSourceAppPID.
     */
    private final static String SOURCE_APP_SESSION_NUMBER__PROPERTY_KEY = "sourceAppSessionNumber";
    private final static String SOURCE_APP_SESSION_PID__PROPERTY_KEY = "sourceAppSessionPID";
    private final static String SERIAL_NUMBER__PROPERTY_KEY = "serialNumber";
    private final static String TYPE_ID__PROPERTY_KEY = "typeId";
    private final static String BROADCAST_TIMESTAMP_IN_MICROS__PROPERTY_KEY = "broadcastTimestampInMicros";
    private final static String RECEPTION_TIMESTAMP_IN_MICROS__PROPERTY_KEY = "receptionTimestampInMicros";

    //endregion PROPERTY KEYS

    //region PROPERTIES

    public String sourceAppIdentifier;
    /**
     * Public and boxed, so producers assign them directly and each can be left unset as null.
     */
    public Long sourceAppSessionNumber;
    public Integer sourceAppSessionPID;
    public Long serialNumber;
    public Integer typeId;
    public Long broadcastTimestampInMicros;
    public Long receptionTimestampInMicros;

    //endregion PROPERTIES

    //region PROPERTY HANDLERS

    @Override
    public final String getSourceAppIdentifier() {

        return this.sourceAppIdentifier;

    }

    @Override
    public final Long getSourceAppSessionNumber() {

        return this.sourceAppSessionNumber;

    }

    @Override
    public final Integer getSourceAppPID() {

        return this.sourceAppSessionPID;

    }

    @Override
    public final Long getSerialNumber() {

        return this.serialNumber;

    }

    @Override
    public final Integer getTypeId() {

        return this.typeId;

    }

    @Override
    public final Long getBroadcastTimestampInMicros() {

        return this.broadcastTimestampInMicros;

    }

    @Override
    public final Long getReceptionTimestampInMicros() {

        return this.receptionTimestampInMicros;

    }

    public final void setBroadcastTimestamp(Timestamp value) {

        // Unlike setReceptionTimestamp, this does not accept null: toLong on a null value throws
        // NullPointerException, so the broadcast time cannot be cleared here.
        this.broadcastTimestampInMicros =
                value.toLong(TimeUnit.MICROSECONDS);

    }

    public final void setReceptionTimestamp(@Nullable Timestamp value) {

        // Null clears the stored reception time.
        this.receptionTimestampInMicros =
                value == null
                        ? null
                        : value.toLong(TimeUnit.MICROSECONDS);

    }

    public final void setType(MisarelAppMonitorEventType arg) {

        // Rejects null with NullArgumentException. Only the type's integer id is kept, and the
        // interface's defaults later resolve the type again from that id.
        if (arg == null) {

            throw new NullArgumentException("arg");

        }

        this.typeId = arg.getId();

    }

    //endregion PROPERTY HANDLERS

    //region SERIALIZATION

    @CallSuper
    public void serializeStateInto(
            Intent dest) {

        // Boxed Long and Integer values bind to Intent.putExtra(String, Serializable) under Java
        // overload resolution, because that overload needs no unboxing, so null values are stored
        // without an unboxing failure.
        dest.putExtra(SOURCE_APP_IDENTIFIER__PROPERTY_KEY, this.sourceAppIdentifier);
        dest.putExtra(SOURCE_APP_SESSION_NUMBER__PROPERTY_KEY, this.sourceAppSessionNumber);
        dest.putExtra(SOURCE_APP_SESSION_PID__PROPERTY_KEY, this.sourceAppSessionPID);
        dest.putExtra(SERIAL_NUMBER__PROPERTY_KEY, this.serialNumber);
        dest.putExtra(TYPE_ID__PROPERTY_KEY, this.typeId);
        dest.putExtra(BROADCAST_TIMESTAMP_IN_MICROS__PROPERTY_KEY, this.broadcastTimestampInMicros);
        dest.putExtra(RECEPTION_TIMESTAMP_IN_MICROS__PROPERTY_KEY, this.receptionTimestampInMicros);

    }

    @CallSuper
    protected void serializeStateInto(
            JSONObject dest) {

        try {

            // A null field removes its key in org.json instead of writing JSON null, so unset
            // values are absent from the output.
            dest.put(SOURCE_APP_IDENTIFIER__PROPERTY_KEY, this.sourceAppIdentifier);
            dest.put(SOURCE_APP_SESSION_NUMBER__PROPERTY_KEY, this.sourceAppSessionNumber);
            dest.put(SOURCE_APP_SESSION_PID__PROPERTY_KEY, this.sourceAppSessionPID);
            dest.put(SERIAL_NUMBER__PROPERTY_KEY, this.serialNumber);
            dest.put(TYPE_ID__PROPERTY_KEY, this.typeId);
            dest.put(BROADCAST_TIMESTAMP_IN_MICROS__PROPERTY_KEY, this.broadcastTimestampInMicros);
            dest.put(RECEPTION_TIMESTAMP_IN_MICROS__PROPERTY_KEY, this.receptionTimestampInMicros);

        } catch (Exception ex) {

            throw new SerializationFailureException(ex);

        }

    }

    /**
     * this.serializeStateInto dispatches to the most derived override, so the string holds
     * subclass members as well as these; a crash metadata instance, for example, yields one JSON
     * object with both sets of keys.
     */
    protected final String serializeToString() {

        JSONObject obj = new JSONObject();

        this.serializeStateInto(obj);
        return obj.toString();

    }

    @CallSuper
    protected void deserializeStateFrom(
            Intent src) {

        // Read by key through IntentOps helpers whose value types match what was written above.
        this.sourceAppIdentifier = IntentOps.getNullableStringExtraFrom(src, SOURCE_APP_IDENTIFIER__PROPERTY_KEY);
        this.sourceAppSessionNumber = IntentOps.getNullableLongExtraFrom(src, SOURCE_APP_SESSION_NUMBER__PROPERTY_KEY);
        this.sourceAppSessionPID = IntentOps.getNullableIntExtraFrom(src, SOURCE_APP_SESSION_PID__PROPERTY_KEY);
        this.serialNumber = IntentOps.getNullableLongExtraFrom(src, SERIAL_NUMBER__PROPERTY_KEY);
        this.typeId = IntentOps.getNullableIntExtraFrom(src, TYPE_ID__PROPERTY_KEY);
        this.broadcastTimestampInMicros = IntentOps.getNullableLongExtraFrom(src, BROADCAST_TIMESTAMP_IN_MICROS__PROPERTY_KEY);
        this.receptionTimestampInMicros = IntentOps.getNullableLongExtraFrom(src, RECEPTION_TIMESTAMP_IN_MICROS__PROPERTY_KEY);

    }

    @CallSuper
    protected void deserializeStateFrom(
            JSONObject src) {

        try {

            // optString with a null fallback returns null for a missing identifier; the numeric
            // fields go through JSONObjectOps helpers.
            this.sourceAppIdentifier = src.optString(SOURCE_APP_IDENTIFIER__PROPERTY_KEY, null);
            this.sourceAppSessionNumber = JSONObjectOps.tryGetLongFrom(src, SOURCE_APP_SESSION_NUMBER__PROPERTY_KEY);
            this.sourceAppSessionPID = JSONObjectOps.tryGetIntFrom(src, SOURCE_APP_SESSION_PID__PROPERTY_KEY);
            this.serialNumber = JSONObjectOps.tryGetLongFrom(src, SERIAL_NUMBER__PROPERTY_KEY);
            this.typeId = JSONObjectOps.tryGetIntFrom(src, TYPE_ID__PROPERTY_KEY);
            this.broadcastTimestampInMicros = JSONObjectOps.tryGetLongFrom(src, BROADCAST_TIMESTAMP_IN_MICROS__PROPERTY_KEY);
            this.receptionTimestampInMicros = JSONObjectOps.tryGetLongFrom(src, RECEPTION_TIMESTAMP_IN_MICROS__PROPERTY_KEY);

        } catch (Exception ex) {

            // Any failure while reading the base members is rethrown as
            // DeserializationFailureException, so subclass readers see a single exception type.
            throw new DeserializationFailureException(ex);

        }

    }

    //endregion SERIALIZATION

}
