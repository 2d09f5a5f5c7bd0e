/*
 * Keeps a map in one SharedPreferences entry as a JSON array string: even positions hold
 * serialized keys and odd positions hold the matching serialized values. Subclasses supply string
 * conversions for keys and values, plus optional filters that drop pairs on write or on read.
 * Reads go from getValueFromFile into deserializeAll, and writes go from serializeAll out through
 * putValueInFile. putSingle and removeSingle change the map returned by get and then pass that
 * same map to set. Builder gathers conversion functions and file settings, and instantiate turns
 * them into an anonymous subclass.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.android.SharedPreferenceOps;
import com.misarel.mx.java.PropertyMode;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("ALL")
public abstract class PersistentStringMapConvertible<TKey, TValue> extends PersistentProperty<Map<TKey, TValue>> {

    /**
     * Passes the preferences file, storage key, mode and initial map unchanged to
     * PersistentProperty; Builder.instantiate reaches this constructor through its anonymous
     * subclass.
     */
    @Deprecated
    public PersistentStringMapConvertible(@NonNull SharedPreferences file, @NonNull String key, @NonNull PropertyMode mode, @NonNull Map<TKey, TValue> initialData) {
        super(file, key, mode, initialData);
    }

    /**
     * Turn one key or value into the string stored in the array; serializeAll calls both only for
     * pairs that passed both write-side filters.
     */
    protected abstract String serializeKey(TKey eKey);
    protected abstract String serializeValue(TValue eValue);

    /**
     * Write-side filters: returning false for either the key or its value leaves the whole pair
     * out of the stored array, so the pair is gone after the next read.
     */
    protected boolean allowKeySerialization(TKey eKey) { return true; }
    protected boolean allowValueSerialization(TValue eValue) { return true; }

    /**
     * Rebuild a key or value from its stored string; deserializeAll calls them only for pairs
     * whose strings passed both read-side filters.
     */
    protected abstract TKey deserializeKey(@NonNull String eKey);
    protected abstract TValue deserializeValue(@NonNull String eValue);

    /**
     * Read-side filters: a rejected key skips its pair before the value string is even read, and a
     * rejected value skips the pair as well.
     */
    protected boolean allowKeyDeserialization(@NonNull String eKey) { return true; }
    protected boolean allowValueDeserialization(@NonNull String eValue) { return true; }

    /**
     * Reports the map type as mutable to PersistentProperty, matching the in-place changes made by
     * putSingle and removeSingle.
     */
    @Override
    protected boolean isValueTypeImmutable() {
        return false;
    }

    /**
     * Replaces any value already stored under eKey. The map from get is changed in place and then
     * passed to set, so the new pair is stored with the rest of the map. A null eValue is not
     * rejected here and reaches allowValueSerialization and serializeValue as null.
     */
    public final void putSingle(@NonNull TKey eKey, TValue eValue) {
        Map<TKey, TValue> map = get();
        //noinspection ConstantConditions
        map.put(eKey, eValue);
        set(map);
    }

    /**
     * Removing an absent key leaves the map as it was, yet set is still called with it.
     */
    public final void removeSingle(@NonNull TKey eKey) {
        Map<TKey, TValue> map = get();
        map.remove(eKey);
        set(map);
    }

    @NonNull
    @Override
    protected final Map<TKey, TValue> getValueFromFile(@NonNull SharedPreferences file, @NonNull String key) {
        String data = SharedPreferenceOps.getStringNonNullFrom(file, key);
        return deserializeAll(data);
    }

    @Override
    protected final void putValueInFile(@NonNull SharedPreferences.Editor fileEditor, @NonNull String key, @NonNull Map<TKey, TValue> data) {
        // The whole map is rewritten as one string on every store; no entry gets its own
        // preference key.
        fileEditor.putString(key, serializeAll(data));
    }

    /**
     * Walks keySet in the map's own iteration order. Example: {a→1, b→2} with b's value rejected
     * gives ["a","1"]. index only advances for kept pairs, so the array has no gaps and its length
     * is always even.
     */
    private String serializeAll(Map<TKey, TValue> data) {
        try {
            JSONArray array = new JSONArray();
            int index = 0;
            for (TKey eKey : data.keySet()) {
                if (!allowKeySerialization(eKey)) continue;
                TValue eValue = data.get(eKey);
                if (!allowValueSerialization(eValue)) continue;
                String sKey = serializeKey(eKey), sValue = serializeValue(eValue);
                // Putting the key at 2*index and the value at 2*index+1 is the layout that
                // deserializeAll reads back by stepping two slots at a time.
                array.put(index * 2, sKey);
                array.put(index * 2 + 1, sValue);
                index++;
            }
            return array.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Always returns a new HashMap, whatever map type was stored. If a serialized key repeats, the
     * later pair's value is kept, since HashMap.put overwrites. An odd-length array makes
     * getString fail on the missing last value. Any JSONException, including one from malformed
     * text, comes out as a RuntimeException.
     */
    private Map<TKey, TValue> deserializeAll(String serializedData) {
        try {
            JSONArray array = new JSONArray(serializedData);
            Map<TKey, TValue> map = new HashMap<>();
            for (int i = 0; i < array.length(); i += 2) {
                String sKey = array.getString(i);
                if (!allowKeyDeserialization(sKey)) continue;
                String sValue = array.getString(i + 1);
                if (!allowValueDeserialization(sValue)) continue;
                map.put(deserializeKey(sKey), deserializeValue(sValue));
            }
            return map;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Collects conversion functions, optional filters and file settings; setters return the
     * builder so calls can chain. Each instantiate call yields a separate instance.
     */
    public static final class Builder<TKey, TValue> {
        /**
         * Optional filters: if one is left null, the built instance falls back to the base method,
         * which accepts everything.
         */
        @Nullable private Func1<TKey, Boolean> allowKeySerializationFunc;
        @Nullable private Func1<TValue, Boolean> allowValueSerializationFunc;

        /**
         * Conversion functions are required; instantiate throws NullPointerException naming any
         * that is still null.
         */
        @Nullable private Func1<TKey, String> keySerializationFunc;
        @Nullable private Func1<TValue, String> valueSerializationFunc;

        @Nullable private Func1<String, Boolean> allowKeyDeserializationFunc;
        @Nullable private Func1<String, Boolean> allowValueDeserializationFunc;

        @Nullable private Func1<String, TKey> keyDeserializationFunc;
        @Nullable private Func1<String, TValue> valueDeserializationFunc;

        /**
         * These are passed as they stand to the constructor when instantiate runs; nothing here
         * checks them for null.
         */
        private SharedPreferences file;
        private String key;
        private PropertyMode mode;
        private Map<TKey, TValue> initialData;

        /**
         * The filter setters reject null with NullArgumentException, whereas the conversion and
         * file setters below store whatever they get.
         */
        @NonNull
        public Builder<TKey, TValue> setAllowKeySerializationFunc(@NonNull Func1<TKey, Boolean> func) {
            if (func == null) throw new NullArgumentException();
            this.allowKeySerializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<TKey, TValue> setAllowValueSerializationFunc(@NonNull Func1<TValue, Boolean> func) {
            if (func == null) throw new NullArgumentException();
            this.allowValueSerializationFunc = func;
            return this;
        }

        /**
         * No null check here; a missing function is caught later by instantiate.
         */
        @NonNull
        public Builder<TKey, TValue> setKeySerializationFunc(@NonNull Func1<TKey, String> func) {
            this.keySerializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<TKey, TValue> setValueSerializationFunc(@NonNull Func1<TValue, String> func) {
            this.valueSerializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<TKey, TValue> setAllowKeyDeserializationFunc(@NonNull Func1<String, Boolean> func) {
            if (func == null) throw new NullArgumentException();
            this.allowKeyDeserializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<TKey, TValue> setAllowValueDeserializationFunc(@NonNull Func1<String, Boolean> func) {
            if (func == null) throw new NullArgumentException();
            this.allowValueDeserializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<TKey, TValue> setKeyDeserializationFunc(@NonNull Func1<String, TKey> func) {
            this.keyDeserializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<TKey, TValue> setValueDeserializationFunc(@NonNull Func1<String, TValue> func) {
            this.valueDeserializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<TKey, TValue> setFile(@NonNull SharedPreferences value) {
            this.file = value;
            return this;
        }

        @NonNull
        public Builder<TKey, TValue> setKey(@NonNull String value) {
            this.key = value;
            return this;
        }

        @NonNull
        public Builder<TKey, TValue> setMode(@NonNull PropertyMode value) {
            this.mode = value;
            return this;
        }

        @NonNull
        public Builder<TKey, TValue> setInitialData(@NonNull Map<TKey, TValue> value) {
            this.initialData = value;
            return this;
        }

        /**
         * Checks the four conversion functions, then returns an anonymous subclass whose overrides
         * call the captured functions.
         */
        @NonNull
        public PersistentStringMapConvertible<TKey, TValue> instantiate() {
            // Capture the current configuration so that later builder changes don't affect the instance
            final Func1<TKey, String> keySerializationFunc = this.keySerializationFunc;
            Objects.requireNonNull(keySerializationFunc, "keySerializationFunc");
            final Func1<TValue, String> valueSerializationFunc = this.valueSerializationFunc;
            Objects.requireNonNull(valueSerializationFunc, "valueSerializationFunc");
            final Func1<String, TKey> keyDeserializationFunc = this.keyDeserializationFunc;
            Objects.requireNonNull(keyDeserializationFunc, "keyDeserializationFunc");
            final Func1<String, TValue> valueDeserializationFunc = this.valueDeserializationFunc;
            Objects.requireNonNull(valueDeserializationFunc, "valueDeserializationFunc");
            final Func1<TKey, Boolean> allowKeySerializationFunc = this.allowKeySerializationFunc;
            final Func1<TValue, Boolean> allowValueSerializationFunc = this.allowValueSerializationFunc;
            final Func1<String, Boolean> allowKeyDeserializationFunc = this.allowKeyDeserializationFunc;
            final Func1<String, Boolean> allowValueDeserializationFunc = this.allowValueDeserializationFunc;

            // file, key, mode and initialData are read from the builder at this moment.
            return new PersistentStringMapConvertible<TKey, TValue>(this.file, this.key, this.mode, this.initialData) {
                @Override
                protected boolean allowKeySerialization(TKey eKey) {
                    // With no filter set, the base method is used, which accepts every key.
                    if (allowKeySerializationFunc != null) return allowKeySerializationFunc.invoke(eKey);
                    return super.allowKeySerialization(eKey);
                }

                @Override
                protected boolean allowValueSerialization(TValue eValue) {
                    if (allowValueSerializationFunc != null) return allowValueSerializationFunc.invoke(eValue);
                    return super.allowValueSerialization(eValue);
                }

                @Override
                protected String serializeKey(TKey eKey) {
                    return keySerializationFunc.invoke(eKey);
                }

                @Override
                protected String serializeValue(TValue eValue) {
                    return valueSerializationFunc.invoke(eValue);
                }

                @Override
                protected boolean allowKeyDeserialization(@NonNull String eKey) {
                    if (allowKeyDeserializationFunc != null) return allowKeyDeserializationFunc.invoke(eKey);
                    return super.allowKeyDeserialization(eKey);
                }

                @Override
                protected boolean allowValueDeserialization(@NonNull String eValue) {
                    if (allowValueDeserializationFunc != null) return allowValueDeserializationFunc.invoke(eValue);
                    return super.allowValueDeserialization(eValue);
                }

                @Override
                protected TKey deserializeKey(@NonNull String eKey) {
                    return keyDeserializationFunc.invoke(eKey);
                }

                @Override
                protected TValue deserializeValue(@NonNull String eValue) {
                    return valueDeserializationFunc.invoke(eValue);
                }
            };
        }
    }

}
