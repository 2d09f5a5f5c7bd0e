/*
 * Binds the generic SharedPreferences property base to Long. The base reads through
 * getValueFromFile and writes through putValueInFile on an editor, and constructNew hands the base
 * a factory that creates this class.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import com.misarel.mx.android.SharedPreferenceOps;
import com.misarel.mx.java.PropertyMode;

/**
 * A Long value kept in a SharedPreferences file under its key.
 */
public final class PersistentLong extends PersistentProperty<Long> {

    public PersistentLong(final SharedPreferences file, final String key, final PropertyMode mode, final Long initialValue) {
        super(file, key, mode, initialValue);
    }

    public static PersistentProperty.IDefOptions<PersistentLong, Long> constructNew() {
        // The factory only forwards its four arguments to the constructor.
        return PersistentProperty.constructNew(new ConstructorFunc<PersistentLong, Long>() {
            @Override
            public PersistentLong invoke(SharedPreferences file, String key, PropertyMode mode, Long initialValue) {
                return new PersistentLong(file, key, mode, initialValue);
            }
        });
    }

    @Override @NonNull
    protected Long getValueFromFile(final SharedPreferences file, final String key) {
        // Declared non-null, so a read always yields a Long.
        return SharedPreferenceOps.getLongNonNullFrom(file, key);
    }

    @Override
    protected boolean isValueTypeImmutable() {
        // Long instances cannot change after creation, which is what this flag reports.
        return true;
    }

    @Override
    protected void putValueInFile(final SharedPreferences.Editor fileEditor, final String key, final @NonNull Long value) {
        // Only stages the write on the editor; it is stored when the editor is committed or
        // applied.
        fileEditor.putLong(key, value);
    }
}
