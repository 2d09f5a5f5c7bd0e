/*
 * Keeps a set in one SharedPreferences string-set entry, storing each element as its own string.
 * Subclasses provide the element-to-string conversions, plus optional filters that skip elements
 * on write or on read. getValueFromFile feeds the stored strings through deserializeAll, and
 * putValueInFile stores the output of serializeAll. The add and remove helpers change the set from
 * get in place and then pass it to set. Builder collects conversion functions and file settings,
 * and instantiate wraps them in an anonymous subclass.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.android.SharedPreferenceOps;
import com.misarel.mx.java.PropertyMode;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("ALL")
public abstract class PersistentStringSetConvertible<T> extends PersistentProperty<Set<T>> {

    /**
     * Forwards all arguments to PersistentProperty; Builder.instantiate reaches it through its
     * anonymous subclass.
     */
    @Deprecated
    public PersistentStringSetConvertible(@NonNull SharedPreferences file, @NonNull String key, @NonNull PropertyMode mode, @NonNull Set<T> initialValues) {
        super(file, key, mode, initialValues);
    }

    /**
     * Converts one element to its stored string; two elements that map to the same string collapse
     * into one stored entry, since the result is a set.
     */
    protected abstract String serialize(T valueElement);
    /**
     * Returning false leaves that element out of what is stored.
     */
    protected boolean allowSerializationOf(T valueElement) { return true; }

    /**
     * Rebuilds an element from one stored string; strings that decode to equal elements end up as
     * a single element.
     */
    protected abstract T deserialize(@NonNull String valueElement);
    protected boolean allowDeserializationOf(@NonNull String valueElement) { return true; }

    /**
     * Reports the set type as mutable, matching the in-place changes made by the add and remove
     * helpers.
     */
    @Override
    protected boolean isValueTypeImmutable() {
        return false;
    }

    /**
     * Adding an element that is already present changes nothing in the set, but set is still
     * called.
     */
    public final void addSingle(T element) {
        Set<T> set = get();
        set.add(element);
        set(set);
    }

    /**
     * All elements go into the set first, and set is called once at the end, not once per element.
     */
    public final void addAll(Iterable<T> elements) {
        Set<T> set = get();
        for (T element : elements) {
            set.add(element);
        }
        set(set);
    }

    public final void removeSingle(T element) {
        Set<T> set = get();
        set.remove(element);
        set(set);
    }

    /**
     * Elements not in the set are ignored; set is called once after the loop.
     */
    public final void removeAll(Iterable<T> elements) {
        Set<T> set = get();
        for (T element : elements) {
            set.remove(element);
        }
        set(set);
    }

    @NonNull
    @Override
    protected final Set<T> getValueFromFile(@NonNull SharedPreferences file, @NonNull String key) {
        Set<String> data = SharedPreferenceOps.getStringSetNonNullFrom(file, key);
        return deserializeAll(data);
    }

    @Override
    protected final void putValueInFile(@NonNull SharedPreferences.Editor fileEditor, @NonNull String key, @NonNull Set<T> values) {
        fileEditor.putStringSet(key, serializeAll(values));
    }

    /**
     * Builds a new HashSet of strings. Example: for elements 1, 2 and 3 with 2 rejected by
     * allowSerializationOf, two strings are stored.
     */
    private Set<String> serializeAll(Set<T> values) {
        Set<String> result = new HashSet<>();
        for (T value : values) {
            if (allowSerializationOf(value))
                result.add(serialize(value));
        }
        return result;
    }

    /**
     * Builds a new HashSet regardless of the stored set's type; rejected strings never reach
     * deserialize.
     */
    private Set<T> deserializeAll(Set<String> values) {
        Set<T> result = new HashSet<>();
        for (String value : values) {
            if (allowDeserializationOf(value))
                result.add(deserialize(value));
        }
        return result;
    }

    /**
     * Setters chain, and each instantiate call yields a separate instance built from the fields at
     * that moment.
     */
    public static final class Builder<T> {
        @Nullable private Func1<T, Boolean> allowSerializationFunc;
        /**
         * Not marked nullable, but only instantiate checks it; setSerializationFunc accepts null.
         */
        private Func1<T, String> serializationFunc;

        @Nullable private Func1<String, Boolean> allowDeserializationFunc;
        private Func1<String, T> deserializationFunc;

        private SharedPreferences file;
        private String key;
        private PropertyMode mode;
        private Set<T> initialValue;

        /**
         * The filter setters reject null with NullArgumentException, while the conversion and file
         * setters store whatever they get.
         */
        @NonNull
        public Builder<T> setAllowSerializationFunc(@NonNull Func1<T, Boolean> func) {
            if (func == null) throw new NullArgumentException();
            this.allowSerializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<T> setSerializationFunc(@NonNull Func1<T, String> func) {
            this.serializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<T> setAllowDeserializationFunc(@NonNull Func1<String, Boolean> func) {
            if (func == null) throw new NullArgumentException();
            this.allowDeserializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<T> setDeserializationFunc(@NonNull Func1<String, T> func) {
            this.deserializationFunc = func;
            return this;
        }

        @NonNull
        public Builder<T> setFile(@NonNull SharedPreferences value) {
            this.file = value;
            return this;
        }

        @NonNull
        public Builder<T> setKey(@NonNull String value) {
            this.key = value;
            return this;
        }

        @NonNull
        public Builder<T> setMode(@NonNull PropertyMode value) {
            this.mode = value;
            return this;
        }

        @NonNull
        public Builder<T> setInitialValues(@NonNull Set<T> value) {
            this.initialValue = value;
            return this;
        }

        /**
         * Requires both conversion functions and otherwise throws NullPointerException with the
         * field's name. Filters may stay null, and then the base methods accept every element.
         */
        @NonNull
        public PersistentStringSetConvertible<T> instantiate() {
            // Capture the current configuration so that later builder changes don't affect the instance
            final Func1<T, String> serializationFunc = this.serializationFunc;
            Objects.requireNonNull(serializationFunc, "serializationFunc");
            final Func1<String, T> deserializationFunc = this.deserializationFunc;
            Objects.requireNonNull(deserializationFunc, "deserializationFunc");
            final Func1<T, Boolean> allowSerializationFunc = this.allowSerializationFunc;
            final Func1<String, Boolean> allowDeserializationFunc = this.allowDeserializationFunc;

            // file, key, mode and initialValue go to the constructor as read now, without checks.
            return new PersistentStringSetConvertible<T>(this.file, this.key, this.mode, this.initialValue) {
                @Override
                protected boolean allowSerializationOf(T valueElement) {
                    if (allowSerializationFunc != null) return allowSerializationFunc.invoke(valueElement);
                    return super.allowSerializationOf(valueElement);
                }

                @Override
                protected String serialize(T valueElement) {
                    return serializationFunc.invoke(valueElement);
                }

                @Override
                protected boolean allowDeserializationOf(@NonNull String valueElement) {
                    if (allowDeserializationFunc != null) return allowDeserializationFunc.invoke(valueElement);
                    return super.allowDeserializationOf(valueElement);
                }

                @Override
                protected T deserialize(@NonNull String valueElement) {
                    return deserializationFunc.invoke(valueElement);
                }
            };
        }
    }

}
