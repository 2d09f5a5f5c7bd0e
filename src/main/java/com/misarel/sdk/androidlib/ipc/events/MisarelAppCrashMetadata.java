/*
 * Records one app crash as a monitor event: the thrown exception's class and message, those of its
 * root cause, and the recovery action chosen, on top of the common fields of
 * MisarelAppMonitorEventBase. It travels between processes as Intent extras, which deserializeFrom
 * reads back. It can also be kept in SharedPreferences as a JSON string through the property that
 * createPersistentNullableProperty builds. The JSON reader substitutes defaults for absent
 * members, so what comes back from storage can differ from what was written when fields were null.
 */
package com.misarel.sdk.androidlib.ipc.events;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.android.serializationUtil.PersistentStringConvertible;
import com.misarel.mx.java.PropertyMode;
import com.misarel.mx.java.debugUtil.ToStringBuilder;
import com.misarel.mx.java.exceptions.DeserializationFailureException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.SerializationFailureException;

import org.json.JSONObject;

public final class MisarelAppCrashMetadata
    extends MisarelAppMonitorEventBase
    implements IMisarelAppExceptionEvent {

    //region PROPERTY KEYS

    private final static String EXCEPTION_CLASS_NAME__PROPERTY_KEY = "exceptionClassName";
    /**
     * The class-name key above and these keys name both the Intent extras and the JSON members, so
     * stored JSON written under old names would no longer be read.
     */
    private final static String EXCEPTION_MESSAGE__PROPERTY_KEY = "exceptionMessage";
    private final static String ROOT_CAUSE_EXCEPTION_CLASS_NAME__PROPERTY_KEY = "rootCauseExceptionClassName";
    private final static String ROOT_CAUSE_EXCEPTION_MESSAGE__PROPERTY_KEY = "rootCauseExceptionMessage";
    private final static String SELECTED_RECOVERY_ACTION__PROPERTY_KEY = "selectedRecoveryAction";

    //endregion PROPERTY KEYS

    //region PROPERTIES

    public String exceptionClassName;
    /**
     * Fields are public and set directly by the producer; no setter normalizes them, so any of
     * them may be null.
     */
    public String exceptionMessage;
    public String rootCauseExceptionClassName;
    public String rootCauseExceptionMessage;
    public String selectedRecoveryAction;

    //endregion PROPERTIES

    //region CONSTRUCTION

    public static PersistentStringConvertible<MisarelAppCrashMetadata> createPersistentNullableProperty(
            SharedPreferences file,
            String key) {

        // Builds a nullable SharedPreferences-backed property under key that starts as null.
        // Values are written with the base class's serializeToString, which reaches the JSON
        // override below through dispatch, and are read back with deserializeFromString.
        return

                new PersistentStringConvertible.Builder<MisarelAppCrashMetadata>()
                        .setFile(file)
                        .setKey(key)
                        .setMode(PropertyMode.NULLABLE)
                        .setInitialValue(null)
                        .setValueTypeImmutable(true)
                        .setSerializationFunc(MisarelAppMonitorEventBase::serializeToString)
                        .setDeserializationFunc(MisarelAppCrashMetadata::deserializeFromString)
                        .instantiate();

    }

    public static MisarelAppCrashMetadata deserializeFrom(
            Intent arg) {

        // Checked before the try block, so a null argument surfaces as NullArgumentException and
        // is not wrapped.
        if (arg == null) {

            throw new NullArgumentException("arg");

        }

        // Any failure while reading the base fields or the crash fields is rethrown as
        // DeserializationFailureException with the cause kept.
        try {

            MisarelAppCrashMetadata deserialized = new MisarelAppCrashMetadata();
            deserialized.deserializeStateFrom(arg);

            return deserialized;

        } catch (Exception ex) {

            throw new DeserializationFailureException(ex);

        }

    }

    @Nullable
    private static MisarelAppCrashMetadata deserializeFromString(
            @Nullable String info
    ) {

        // A null string, as an unset nullable property holds, yields null rather than an empty
        // instance.
        if (info == null)
            return null;

        try {

            // Malformed text makes the JSONObject constructor throw, and the catch below rethrows
            // that as DeserializationFailureException.
            JSONObject obj = new JSONObject(info);

            MisarelAppCrashMetadata deserialized = new MisarelAppCrashMetadata();
            deserialized.deserializeStateFrom(obj);
            return deserialized;

        } catch (Exception e) {

            throw new DeserializationFailureException(e);

        }

    }

    //endregion CONSTRUCTION

    //region PROPERTY HANDLERS

    @Override
    public MisarelAppMonitorEventFormat getFormat() {

        return MisarelAppMonitorEventFormat.CRASH_OCCURRENCE_METADATA;

    }

    @Override
    public String getExceptionClassName() {

        return this.exceptionClassName;

    }

    @Override
    public String getExceptionMessage() {

        return this.exceptionMessage;

    }

    @Override
    public String getRootCauseExceptionClassName() {

        return this.rootCauseExceptionClassName;

    }

    @Override
    public String getRootCauseExceptionMessage() {

        return this.rootCauseExceptionMessage;

    }

    @Override
    public String getSelectedRecoveryAction() {

        return this.selectedRecoveryAction;
    }

    //endregion PROPERTY HANDLERS

    //region BaseObject REIMPLEMENTATION

    @NonNull
    @Override
    public String toString() {

        // Only the recovery action is shown; exception details and base fields are not part of
        // this text.
        return

                new ToStringBuilder()
                        .setRepresentedClass(MisarelAppCrashMetadata.class)
                        .appendProperty(SELECTED_RECOVERY_ACTION__PROPERTY_KEY, this.selectedRecoveryAction)
                        .toString();

    }

    //endregion BaseObject REIMPLEMENTATION

    //region SERIALIZATION

    @CallSuper
    @Override
    public void serializeStateInto(
            Intent dest) {

        // The base method carries @CallSuper, so this call sends the common fields along with the
        // crash details.
        super.serializeStateInto(dest);

        dest.putExtra(EXCEPTION_CLASS_NAME__PROPERTY_KEY, this.exceptionClassName);
        dest.putExtra(EXCEPTION_MESSAGE__PROPERTY_KEY, this.exceptionMessage);
        dest.putExtra(ROOT_CAUSE_EXCEPTION_CLASS_NAME__PROPERTY_KEY, this.rootCauseExceptionClassName);
        dest.putExtra(ROOT_CAUSE_EXCEPTION_MESSAGE__PROPERTY_KEY, this.rootCauseExceptionMessage);
        dest.putExtra(SELECTED_RECOVERY_ACTION__PROPERTY_KEY, this.selectedRecoveryAction);

    }

    @Override
    protected void serializeStateInto(
            JSONObject dest) {

        super.serializeStateInto(dest);

        try {

            // org.json removes a key when it is put with null, so null crash fields are simply
            // absent from the stored JSON.
            dest.put(EXCEPTION_CLASS_NAME__PROPERTY_KEY, this.exceptionClassName);
            dest.put(EXCEPTION_MESSAGE__PROPERTY_KEY, this.exceptionMessage);
            dest.put(ROOT_CAUSE_EXCEPTION_CLASS_NAME__PROPERTY_KEY, this.rootCauseExceptionClassName);
            dest.put(ROOT_CAUSE_EXCEPTION_MESSAGE__PROPERTY_KEY, this.rootCauseExceptionMessage);
            dest.put(SELECTED_RECOVERY_ACTION__PROPERTY_KEY, this.selectedRecoveryAction);

        } catch (Exception e) {

            throw new SerializationFailureException(e);

        }

    }

    @Override
    protected void deserializeStateFrom(
            Intent src) {

        super.deserializeStateFrom(src);

        // getStringExtra gives null for absent extras, so, unlike on the JSON path, no "N/A"
        // defaults apply here.
        this.exceptionClassName = src.getStringExtra(EXCEPTION_CLASS_NAME__PROPERTY_KEY);
        this.exceptionMessage = src.getStringExtra(EXCEPTION_MESSAGE__PROPERTY_KEY);
        this.rootCauseExceptionClassName = src.getStringExtra(ROOT_CAUSE_EXCEPTION_CLASS_NAME__PROPERTY_KEY);
        this.rootCauseExceptionMessage = src.getStringExtra(ROOT_CAUSE_EXCEPTION_MESSAGE__PROPERTY_KEY);
        this.selectedRecoveryAction = src.getStringExtra(SELECTED_RECOVERY_ACTION__PROPERTY_KEY);

    }

    @Override
    protected void deserializeStateFrom(
            JSONObject src) {

        super.deserializeStateFrom(src);

        try {

            // Defaults differ by field: a missing class name reads back as null, the other four as
            // "N/A". For example, a crash saved with a null exceptionMessage has no such key in
            // its JSON, so after a SharedPreferences round trip exceptionMessage is "N/A".
            this.exceptionClassName = src.optString(EXCEPTION_CLASS_NAME__PROPERTY_KEY, null);
            this.exceptionMessage = src.optString(EXCEPTION_MESSAGE__PROPERTY_KEY, "N/A");
            this.rootCauseExceptionClassName = src.optString(ROOT_CAUSE_EXCEPTION_CLASS_NAME__PROPERTY_KEY, "N/A");
            this.rootCauseExceptionMessage = src.optString(ROOT_CAUSE_EXCEPTION_MESSAGE__PROPERTY_KEY, "N/A");
            this.selectedRecoveryAction = src.optString(SELECTED_RECOVERY_ACTION__PROPERTY_KEY, "N/A");

        } catch (Exception e) {

            throw new DeserializationFailureException(e);

        }

    }

    //endregion SERIALIZATION

}
