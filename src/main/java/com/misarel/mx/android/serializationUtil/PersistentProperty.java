/*
 * Stores one value under a key of a SharedPreferences file and raises an onChanged event when a
 * set actually changes it. Subclasses encode and decode the value and say whether it is immutable:
 * immutable values are cached after a lazy first read, while others are decoded on every get. Each
 * write is staged on the instance's single editor, then applied or committed, and only then is the
 * event raised. A static table keeps keys unique per file, Builder fixes the construction order,
 * and BatchedChange saves several properties before raising any of their events.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.DisplayName;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.PropertyMode;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingProperty;
import com.misarel.mx.java.changeNotifying.IResettableChangeNotifyingReadableProperty;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.eventUtil.EventRecursionPolicy;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.interfaces.IDisposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Base class for a change-notifying property whose value is stored under a key in a {@link SharedPreferences} file.
 */
public abstract class PersistentProperty<T> implements IChangeNotifyingProperty<T>, IResettableChangeNotifyingReadableProperty<T> {
    /**
     * Logs a verbose line for each instance created.
     */
    private static final Logger LOGGER = Logger.newDefaultInstance()
            .setPolicy(LogPolicy.ALLOW_ALL)
            .setTagFromDisplayNameOf(PersistentProperty.class);

    private final SharedPreferences file;
    /**
     * Obtained once and reused by every write of this instance; staged puts and removes wait in it
     * until apply or commit.
     */
    private final SharedPreferences.Editor fileEditor;
    private final String key;
    private final PropertyMode mode;
    private final T initialValue;

    /**
     * Holds a cached value only for immutable types; for other types __setRuntimeValue keeps it
     * null.
     */
    @Nullable
    private T runtimeValue;

    private final ActionEvent1<T> onChanged;
    private EventRecursionPolicy onChangedEventRecursionPolicy;

    /**
     * True while the file holds a value that has not yet been decoded into runtimeValue; decoding
     * waits for the first read.
     */
    private boolean isRuntimeValueFetchPending;

    /**
     * Maps each file instance to the keys already used with it. Nothing in this class removes
     * entries, so a second property with the same file and key fails for as long as the class
     * stays loaded.
     */
    private static final Hashtable<SharedPreferences, HashSet<String>> keysTakenByInstancesPerFile = new Hashtable<>();

    /**
     * Enforces uniqueness requirements on keys.
     *
     * @param initialValue
     *      The value to impose upon the property if it's not already set.
     */
    protected PersistentProperty (final SharedPreferences file, final String key, final PropertyMode mode, final T initialValue) {
        if (file == null) throw new NullArgumentException("file");
        if (key == null) throw new NullArgumentException("key");
        if (mode == null) throw new NullArgumentException("mode");

        // The key is reserved before any field is assigned, and a key already taken for this file
        // ends construction with FailsafeException.
        if (!keysTakenByInstancesPerFile.containsKey(file))
            keysTakenByInstancesPerFile.put(file, new HashSet<String>());
        else if (keysTakenByInstancesPerFile.get(file).contains(key))
            throw new FailsafeException("keysTakenByInstancesPerFile.get(file).contains(key)");
        keysTakenByInstancesPerFile.get(file).add(key);

        LOGGER.v("Instantiated new instance of type '" + ClassOps.composeDisplayNameFor(getClass()) + "'. (key = \"" + key + "\")");

        this.file = file;
        this.fileEditor = file.edit();
        this.key = key;
        this.mode = mode;
        this.initialValue = initialValue;

        //initially, runtime value is null
        this.runtimeValue = null;

        DisplayName onChangedDisplayName = new DisplayName().setValue(key);
        this.onChanged = new ActionEvent1<>();
        this.onChanged
                .setNamespace(onChangedDisplayName)
                .setDisplayName("Changed");

        this.onChangedEventRecursionPolicy = EventRecursionPolicy.DEFAULT;

        // An existing value stays undecoded until first read; otherwise the initial value is
        // written without an event. With NULLABLE mode and a null initial value, nothing is
        // written, because null equals the null current value, so the key stays absent. NON_NULL
        // mode with a null initial value throws.
        if (file.contains(key)) {
            //file contents exist, initialize with stored runtime value
            isRuntimeValueFetchPending = true;
        } else {
            //file contents don't exist, save default; no need to dispatch (obviously).
            if (setWithoutApplyOrCommit(initialValue)) {
                fileEditor.apply();
            }
        }
    }

    @Override
    public final T get () {
        // Immutable types return the cache, filled on the first call; other types decode from the
        // file on every call and return null when the key is absent.
        return __getRuntimeValue();
    }

    @Override
    public final void set (final T value) {
        // Setting a value that valueEquals the current one stages nothing, saves nothing and
        // raises no event.
        if (!setWithoutApplyOrCommit(value)) {
            //value wasn't changed for whatever reason; do nothing.
            return;
        }

        //important, we're doing this after we've flushed all the new changes to disk
        fileEditor.apply();
        onChanged();
    }

    /**
     * Goes through set, so an event is raised only when the current value differs from
     * initialValue.
     */
    @Override
    public final void resetToInitialValue() {
        set(initialValue);
    }

    /**
     * Like {@link #set}, but saves the change through a synchronous commit instead of an apply.
     */
    public final void setThroughCommitOperation(final T value) {
        // Follows the same order as set, but commit blocks until the write has been done.
        if (!setWithoutApplyOrCommit(value)) {
            //value wasn't changed for whatever reason; do nothing.
            return;
        }

        //important, we're doing this after we've flushed all the new changes to disk
        fileEditor.commit();
        onChanged();
    }

    @Override
    public IActionEvent1<T> getOnChangedEvent () {
        return onChanged;
    }

    /**
     * Changes the way <code>onChanged</code> event subscriptors are invoked, that is, what events should be allowed.
     * Default policy is specified as {@linkplain com.misarel.mx.java.eventUtil.EventRecursionPolicy#DEFAULT DEFAULT}.
     */
    public final void overrideOnChangedEventRecursionPolicy (final EventRecursionPolicy arg) {
        if (onChangedEventRecursionPolicy == null)
            throw new NullArgumentException();
        this.onChangedEventRecursionPolicy = arg;
    }

    public final void disableAssociatedLoggers () {
        // Turns off only the onChanged event's logger; the class-wide LOGGER still logs
        // instantiations.
        this.onChanged.disableLogger();
    }

    /**
     * For mutable types the cache is bypassed, so each call reflects what the file holds at that
     * moment.
     */
    private T __getRuntimeValue () {
        if (this.isValueTypeImmutable()) {
            this.handlePendingRuntimeValueFetch();
            return this.runtimeValue;
        } else {
            if (!file.contains(key))
                return null;
            return getValueFromFile(file, key);
        }
    }

    /**
     * Mutable types never cache, and their read path does not consult the pending flag set here.
     */
    private void __setRuntimeValue (final T value) {
        if (this.isValueTypeImmutable()) {
            this.runtimeValue = value;
            this.isRuntimeValueFetchPending = false;
        } else {
            this.runtimeValue = null;
            this.isRuntimeValueFetchPending = true;
        }
    }

    //### OVERRIDABLES ###

    @NonNull
    protected abstract T getValueFromFile (final SharedPreferences file, final String key);

    /**
     * Called only with a non-null value; setting null removes the key instead.
     */
    protected abstract void putValueInFile (final SharedPreferences.Editor fileEditor, final String key, final @NonNull T value);

    /**
     * Returning true lets get hand out one cached object, which suits only values that cannot
     * change after decoding.
     */
    protected abstract boolean isValueTypeImmutable ();

    /**
     * Decides whether a set counts as a change; by default it uses ObjectOps.equals.
     */
    protected boolean valueEquals (final T a, final T b) {
        return ObjectOps.equals(a, b);
    }

    //### HELPERS ###

    private void handlePendingRuntimeValueFetch () {
        // Runs once per pending value; after this, get returns the cache until a set replaces it.
        if (!this.isRuntimeValueFetchPending)
            return;
        //file has contents and we are most certainly out of sync with them
        this.isRuntimeValueFetchPending = false;
        this.runtimeValue = this.getValueFromFile(file, key);
    }

    /**
     * Stages a change on fileEditor and updates the cache, but saves nothing. It returns true only
     * when something was staged, and the caller must then apply or commit. NON_NULL mode rejects
     * null before any comparison.
     */
    private boolean setWithoutApplyOrCommit (final T value) {
        if (mode == PropertyMode.NON_NULL && value == null) {
            throw new NullArgumentException("mode == PropertyMode.NON_NULL && value == null");
        }

        // For immutable types this may first decode the pending stored value, so the comparison
        // sees what the file holds.
        if (valueEquals(value, __getRuntimeValue())) {
            return false;
        }
        __setRuntimeValue(value);

        // A null value removes the key, so later reads treat the key as absent and return null.
        if (value != null)
            putValueInFile(fileEditor, key, value);
        else
            fileEditor.remove(key);
        return true;
    }

    private void onChanged () {
        // Only THROW_EXCEPTION and INGORE_INVOKE are handled; any other policy throws
        // NotImplementedException after the value has already been saved.
        switch (onChangedEventRecursionPolicy) {
            case THROW_EXCEPTION: {
                // Listeners receive get(), the value that was just saved.
                onChanged.invoke(get());
                break;
            }
            case INGORE_INVOKE: {
                // A set made by a listener while this event is running is still saved, but it
                // raises no nested event.
                if (!onChanged.isBeingInvoked()) {
                    onChanged.invoke(get());
                }
                break;
            }
            default: {
                throw new NotImplementedException();
            }
        }
    }

    //### CLASS EXTENSION OPERATIONS ###

    protected static <_TProperty extends PersistentProperty<_TValue>, _TValue>
    IDefOptions<_TProperty, _TValue> constructNew(final ConstructorFunc<_TProperty, _TValue> constructorFunc) {
        // Subclasses expose this through their own constructNew, passing a ConstructorFunc that
        // calls their constructor.
        return new Builder<>(constructorFunc);
    }

    /**
     * One object implements every stage and returns itself; the stage interfaces only limit which
     * call the caller can make next.
     */
    private static final class Builder<TProperty extends PersistentProperty<TValue>, TValue>
            implements IDefOptions<TProperty, TValue>,
                    IDefFile<TProperty, TValue>,
                    IDefKey<TProperty, TValue>,
                    IDefMode<TProperty, TValue>
    {
        private final ConstructorFunc<TProperty, TValue> constructorFunc;

        private SharedPreferences file;
        private String key;
        /**
         * Null unless withOptions was called; each handler then runs, in array order, on the newly
         * built property.
         */
        private Action1<IChangeNotifyingProperty<TValue>>[] optionApplicationHandlers;

        public Builder(final ConstructorFunc<TProperty, TValue> constructorFunc) {
            if (constructorFunc == null) throw new NullArgumentException("constructorFunc");
            this.constructorFunc = constructorFunc;
        }

        @Override @Deprecated
        public Builder<TProperty, TValue> withOptions(final Action1<IChangeNotifyingProperty<TValue>>... optionApplicationHandlers) {
            this.optionApplicationHandlers = optionApplicationHandlers;
            return this;
        }

        @Override
        public Builder<TProperty, TValue> setFile(final SharedPreferences file) {
            this.file = file;
            return this;
        }

        @Override
        public Builder<TProperty, TValue> setKey(final String key) {
            this.key = key;
            return this;
        }

        @Override
        public IDefInitialValueNullable<TProperty, TValue> setNullable() {
            // The mode is fixed by which stage was picked; file and key are not checked here, but
            // the PersistentProperty constructor throws when either is null.
            return new IDefInitialValueNullable<TProperty, TValue>() {
                @Override
                public TProperty setInitialValue(@Nullable TValue initialValue) {
                    return instantiate(PropertyMode.NULLABLE, initialValue);
                }
            };
        }

        @Override
        public IDefInitialValueNonNull<TProperty, TValue> setNonNull() {
            return new IDefInitialValueNonNull<TProperty, TValue>() {
                @Override
                public TProperty setInitialValue(@NonNull TValue initialValue) {
                    return instantiate(PropertyMode.NON_NULL, initialValue);
                }
            };
        }

        private TProperty instantiate (final PropertyMode propertyMode, final TValue initialValue) {
            // Building the property reserves the key, so a second setInitialValue on the same
            // stage throws FailsafeException.
            TProperty property = constructorFunc.invoke(file, key, propertyMode, initialValue);
            if (optionApplicationHandlers != null)
                for (Action1<IChangeNotifyingProperty<TValue>> i : optionApplicationHandlers)
                    i.invoke(property);
            return property;
        }
    }

    /**
     * Collects sets for several properties, saves them in one pass, and raises their onChanged
     * events only after every save. A batch can be used once: saving disposes it, and any later
     * append or save throws.
     */
    public static final class BatchedChange implements IDisposable {
        private static final class Entry {
            public final PersistentProperty<?> Property;
            /**
             * Stages the proposed value on its property and returns whether the value changed.
             */
            public final Func<Boolean> PreargumentedSet;

            public Entry(PersistentProperty<?> property, Func<Boolean> preargumentedSet) {
                Property = property;
                PreargumentedSet = preargumentedSet;
            }
        }

        private boolean isDisposed;
        private final LinkedList<Entry> entries = new LinkedList<>();

        private static final Action1<SharedPreferences.Editor> SAVE_THROUGH_APPLY_OPERATION = new Action1<SharedPreferences.Editor>() {
            @Override
            public void invoke(SharedPreferences.Editor argument) {
                argument.apply();
            }
        };

        private static final Action1<SharedPreferences.Editor> SAVE_THROUGH_COMMIT_OPERATION = new Action1<SharedPreferences.Editor>() {
            @Override
            public void invoke(SharedPreferences.Editor argument) {
                argument.commit();
            }
        };

        /**
         * Nothing is checked or staged here, so a null for a NON_NULL property fails only when the
         * batch is saved.
         */
        public <T> BatchedChange append(final PersistentProperty<T> property, final T proposedValue) {
            if (isDisposed) throw new InvalidPostDisposalOperationException();

            entries.addLast(new Entry(property, new Func<Boolean>() {
                @Override
                public Boolean invoke() {
                    return property.setWithoutApplyOrCommit(proposedValue);
                }
            }));
            return this;
        }

        public <T> BatchedChange appendResetToInitialValue(final PersistentProperty<T> property) {
            //the initial value is a final field of the property, so it can be used directly
            return this.append(property, property.initialValue);
        }

        public void applyAll () {
            this.saveAll(SAVE_THROUGH_APPLY_OPERATION);
        }

        public void __commitAll () {
            this.saveAll(SAVE_THROUGH_COMMIT_OPERATION);
        }

        /**
         * Entries run in append order, and each changed entry is saved before the next one is
         * staged, so a later entry for the same property is compared against the earlier entry's
         * value.
         */
        private void saveAll (final Action1<SharedPreferences.Editor> saveOperation) {
            ArrayList<PersistentProperty<?>> updated = new ArrayList<>();

            if (isDisposed) throw new InvalidPostDisposalOperationException();
            for (final Entry i : entries) {
                // Unchanged entries are skipped and get no event.
                if (!i.PreargumentedSet.invoke()) {
                    continue;
                }

                // Each property has its own editor, so properties that share a file are still
                // saved one at a time.
                saveOperation.invoke(i.Property.fileEditor);
                updated.add(i.Property);
            }
            // Disposing before the events means a listener cannot reuse this batch. If a set
            // throws, earlier entries stay saved, the batch stays undisposed and no event fires.
            dispose();

            for (final PersistentProperty<?> i : updated) {
                i.onChanged();
            }
        }

        @Override
        public void dispose() {
            // Repeated calls do nothing.
            if (isDisposed)
                return;
            isDisposed = true;
            entries.clear();
        }
    }

    /**
     * Lets constructNew build a concrete subclass without knowing its constructor.
     */
    public abstract static class ConstructorFunc<TProperty extends PersistentProperty<TValue>, TValue> {
        protected ConstructorFunc() {}

        public abstract TProperty invoke(final SharedPreferences file, final String key, final PropertyMode mode, final TValue initialValue);
    }

    // === Interface Definition Operations ==========

    public interface IDefOptions<TProperty extends IChangeNotifyingProperty<TValue>, TValue>
            extends IDefFile<TProperty, TValue>
    {
        /**
         * Handlers given here run on the built property inside instantiate.
         */
        @Deprecated
        IDefFile<TProperty, TValue> withOptions(final Action1<IChangeNotifyingProperty<TValue>>... optionApplicationHandlers);
    }

    public interface IDefFile<TProperty, TValue> {
        IDefKey<TProperty, TValue> setFile (final SharedPreferences file);

        /**
         * A shortcut for setFile followed by setKey.
         */
        default IDefMode<TProperty, TValue> setFileAndKey (final SharedPreferences file, final String key) {
            return this.setFile(file).setKey(key);
        }
    }

    public interface IDefKey<TProperty, TValue> {
        IDefMode<TProperty, TValue> setKey (final String key);
    }

    public interface IDefMode<TProperty, TValue> {
        IDefInitialValueNullable<TProperty, TValue> setNullable ();
        IDefInitialValueNonNull<TProperty, TValue> setNonNull ();
    }

    public interface IDefInitialValueNullable<TProperty, TValue> {
        TProperty setInitialValue (@Nullable final TValue initialValue);
    }

    public interface IDefInitialValueNonNull<TProperty, TValue> {
        TProperty setInitialValue (@NonNull final TValue initialValue);
    }
}
