/*
 * Persists an enum whose constants carry ids as an int under its key, and migrates values stored
 * in an older ordinal-based format. A second int under key + "__serializationVersion" says how the
 * stored int is read: with no version key it is an ordinal (version 1), and with version 2 it is
 * an id. The constructor rewrites old data right after the base constructor, and each later write
 * stores version 2 next to the id.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.misarel.mx.android.SharedPreferenceOps;
import com.misarel.mx.java.IdOps;
import com.misarel.mx.java.PropertyMode;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.interfaces.IHasId;
import com.misarel.mx.java.interfaces.IReadableTable;

public final class PersistentEnum<T extends Enum & IHasId> extends PersistentProperty<T> {
    /**
     * The version written beside each value; getValueFromFile handles only versions 1 and 2 and
     * throws for any other.
     */
    private static final int SERIALIZATION_VERSION = 2;

    private final Class<T> tClass;

    private final SharedPreferences file;
    private final String key;
    private final String serializationVersionKey;
    private final IReadableTable<Integer, T> idBindings;

    public PersistentEnum(Class<T> tClass, final SharedPreferences file, final String key, final PropertyMode mode, T initialValue) {
        super(file, key, mode, initialValue);
        this.tClass = tClass;
        // Maps each id to its constant for version 2 reads.
        this.idBindings = IdOps.generateEnumLookupTable(tClass);
        this.file = file;
        this.key = key;
        // For example, key "theme" gives "theme__serializationVersion".
        this.serializationVersionKey = key + "__serializationVersion";

        // Runs after every field is assigned, because decoding old data needs tClass and the
        // version key.
        handleSerializationUpgrade();
    }

    public static <_T extends Enum & IHasId>
            PersistentProperty.IDefOptions<PersistentEnum<_T>, _T>
            constructNew(final Class<_T> tClass) {

        return PersistentProperty.constructNew(new ConstructorFunc<PersistentEnum<_T>, _T>() {
            @Override
            public PersistentEnum<_T> invoke(SharedPreferences file, String key, PropertyMode mode, _T initialValue) {
                return new PersistentEnum<>(tClass, file, key, mode, initialValue);
            }
        });
    }

    @Override @NonNull
    protected T getValueFromFile(final SharedPreferences file, final String key) {
        switch (getSerializationVersion()) {
            case 1: {
                //convert integer (index within enum-list) into Enum-type
                return tClass.getEnumConstants()[SharedPreferenceOps.getIntNonNullFrom(file, key)];
            }
            case 2: {
                //convert integer (id) into Enum-type
                return idBindings.get(SharedPreferenceOps.getIntNonNullFrom(file, key));
            }
            default: {
                throw new NotImplementedException("Case '" + getSerializationVersion() + "'.");
            }
        }
    }

    @Override
    protected boolean isValueTypeImmutable() {
        // Enum constants never change, so the base class may cache the decoded constant.
        return true;
    }

    @Override
    protected void putValueInFile(final SharedPreferences.Editor fileEditor, final String key, final @NonNull T value) {
        //convert Enum-type into integer (its id)
        int preferenceValue = value.getId();
        fileEditor.putInt(key, preferenceValue);
        // Because the version is written with every value, the next read takes the id path.
        fileEditor.putInt(serializationVersionKey, SERIALIZATION_VERSION);
    }

    //### HELPERS ###

    private int getSerializationVersion () {
        // An int under key but no version key means data from before versioning, hence 1; when
        // nothing is stored, the current version is assumed and nothing is migrated.
        if (SharedPreferenceOps.containsInt(file, serializationVersionKey)) {
            return SharedPreferenceOps.getIntNonNullFrom(file, serializationVersionKey);
        } else if (SharedPreferenceOps.containsInt(file, key)) {
            return 1;
        } else {
            return SERIALIZATION_VERSION;
        }
    }

    /**
     * Use in instantiation chain to cause serialization of the current value (read from the file) to be formatted
     * according to {@link #SERIALIZATION_VERSION}.
     */
    private void handleSerializationUpgrade () {
        if (getSerializationVersion() == SERIALIZATION_VERSION) {
            //no upgrade necessary
            return;
        }
        SharedPreferences.Editor editor = file.edit();
        // get() decodes the old value while the version key is still absent, then putValueInFile
        // stores its id along with version 2. For example, a stored ordinal 3 becomes getId() of
        // the fourth constant. Because the editor is applied directly, no onChanged event fires.
        putValueInFile(editor, key, get());
        editor.apply();
    }
}
