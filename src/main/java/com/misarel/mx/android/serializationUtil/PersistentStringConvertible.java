/*
 * Persists a value as the string returned by serialize and reads it back through deserialize,
 * while PersistentProperty handles caching, key uniqueness and events. Subclasses can be written
 * directly or created through Builder. Builder takes the two conversion functions and the
 * immutability choice as settings and returns an anonymous subclass that delegates to them.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.misarel.mx.android.SharedPreferenceOps;
import com.misarel.mx.java.PropertyMode;
import com.misarel.mx.java.elements.primitive.Func1;

import java.util.Objects;

/**
 * A persistent property whose value is stored in the file as a string, using the subclass's conversion functions.
 */
public abstract class PersistentStringConvertible<T> extends PersistentProperty<T> {
    /**
     * When the key is absent, the base constructor may call serialize to store initialValue before
     * a subclass's own fields are assigned.
     */
    @Deprecated
    public PersistentStringConvertible(SharedPreferences file, String key, PropertyMode mode, T initialValue) {
        super(file, key, mode, initialValue);
    }

    @Override
    @NonNull
    protected final T getValueFromFile(final SharedPreferences file, final String key) {
        // Reads the stored string through SharedPreferenceOps and decodes it, so the file must
        // hold a string under key.
        return deserialize(SharedPreferenceOps.getStringNonNullFrom(file, key));
    }

    @Override
    protected final void putValueInFile(final SharedPreferences.Editor fileEditor, final String key, @NonNull final T value) {
        String serializedValue = serialize(value);
        // deserialize must accept exactly what serialize returns: a value 42 stored as "42" has to
        // read back as 42.
        fileEditor.putString(key, serializedValue);
    }

    protected abstract T deserialize (final String serializedValue);

    protected abstract String serialize (final T typedValue);

    public static final class Builder<T> {
        /**
         * Boxed so that instantiate can tell it was never set.
         */
        private Boolean isValueTypeImmutable;
        private Func1<T, String> serializationFunc;
        private Func1<String, T> deserializationFunc;

        private SharedPreferences file;
        private String key;
        private PropertyMode mode;
        /**
         * The setters may be called in any order; file, key and mode are checked by the
         * PersistentProperty constructor, not here.
         */
        private T initialValue;

        public Builder<T> setValueTypeImmutable(boolean valueTypeImmutable) {
            isValueTypeImmutable = valueTypeImmutable;
            return this;
        }

        public Builder<T> setSerializationFunc(Func1<T, String> serializationFunc) {
            this.serializationFunc = serializationFunc;
            return this;
        }

        public Builder<T> setDeserializationFunc(Func1<String, T> deserializationFunc) {
            this.deserializationFunc = deserializationFunc;
            return this;
        }

        public Builder<T> setFile(SharedPreferences file) {
            this.file = file;
            return this;
        }

        public Builder<T> setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder<T> setMode(PropertyMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder<T> setInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public PersistentStringConvertible<T> instantiate () {
            // Checking first gives a named error instead of a failure when the Boolean is unboxed
            // below.
            Objects.requireNonNull(this.isValueTypeImmutable, "isValueTypeImmutable");
            Objects.requireNonNull(this.serializationFunc, "serializationFunc");
            Objects.requireNonNull(this.deserializationFunc, "deserializationFunc");

            //captured as locals so the anonymous subclass keeps the values as they are now
            final boolean isValueTypeImmutable = this.isValueTypeImmutable;
            final Func1<T, String> serializationFunc = this.serializationFunc;
            final Func1<String, T> deserializationFunc = this.deserializationFunc;

            // Each call builds a new property and reserves the key, so a second instantiate with
            // the same file and key throws FailsafeException.
            return new PersistentStringConvertible<T>(file, key, mode, initialValue) {
                @Override
                protected boolean isValueTypeImmutable() {
                    return isValueTypeImmutable;
                }

                @Override
                protected String serialize(T typedValue) {
                    // Hands the value straight to the supplied function, whose result is the
                    // string that gets stored.
                    return serializationFunc.invoke(typedValue);
                }

                @Override
                protected T deserialize(String serializedValue) {
                    // Hands the stored string straight to the supplied function, whose result
                    // becomes the value returned by get.
                    return deserializationFunc.invoke(serializedValue);
                }
            };
        }
    }
}
