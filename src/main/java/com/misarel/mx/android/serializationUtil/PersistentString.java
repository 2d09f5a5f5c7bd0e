/*
 * Binds the generic SharedPreferences property base to String. The base reads through
 * getValueFromFile and writes through putValueInFile on an editor, and constructNew hands the base
 * a factory that creates this class.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import com.misarel.mx.android.SharedPreferenceOps;
import com.misarel.mx.java.PropertyMode;

/**
 * A String value kept in a SharedPreferences file under its key.
 */
public final class PersistentString extends PersistentProperty<String> {

    public PersistentString(final SharedPreferences file, final String key, final PropertyMode mode, final String initialValue) {
        super(file, key, mode, initialValue);
    }

    public static PersistentProperty.IDefOptions<PersistentString, String> constructNew() {
        // The factory only forwards its four arguments to the constructor.
        return PersistentProperty.constructNew(new ConstructorFunc<PersistentString, String>() {
            @Override
            public PersistentString invoke(SharedPreferences file, String key, PropertyMode mode, String initialValue) {
                return new PersistentString(file, key, mode, initialValue);
            }
        });
    }

    @Override @NonNull
    protected String getValueFromFile(final SharedPreferences file, final String key) {
        // Declared non-null, so a read always yields a String, never null.
        return SharedPreferenceOps.getStringNonNullFrom(file, key);
    }

    @Override
    protected boolean isValueTypeImmutable() {
        // String instances cannot change after creation, which is what this flag reports.
        return true;
    }

    @Override
    protected void putValueInFile(final SharedPreferences.Editor fileEditor, final String key, final @NonNull String value) {
        // Only stages the write on the editor; it is stored when the editor is committed or
        // applied.
        fileEditor.putString(key, value);
    }
}
