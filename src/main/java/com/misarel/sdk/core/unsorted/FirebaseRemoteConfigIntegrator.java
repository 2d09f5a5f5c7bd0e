/*
 * Declares typed remote config properties before startup and feeds them with values from Firebase
 * Remote Config. Each newXProperty call records its default in a pending map, registers a debug
 * value-to-string function, and subscribes to onConfigKeySetUpdated. When the event fires, the
 * property reads its key's value if the key is in the set and otherwise takes null. onInit runs in
 * the ExtraLate phase: it sets a 15 minute minimum fetch interval, installs the collected
 * defaults, listens for real-time updates, fires one update with all known keys, then starts
 * fetchAndActivate. Any property declared after onInit has started throws.
 */
package com.misarel.sdk.core.unsorted;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.init.InvokeOnInit;
import com.misarel.mx.java.interfaces.IActionEvent1;

import java.util.HashMap;
import java.util.Set;

public final class FirebaseRemoteConfigIntegrator {
    //----------------------------------------------------------------------------------------------
    // Helper Types
    //----------------------------------------------------------------------------------------------

    private interface PropertyValueGetterFunc<T> {
        /**
         * Matches the shape of FirebaseRemoteConfig instance methods such as getBoolean(key), so
         * they can be passed as method references.
         */
        T invoke(FirebaseRemoteConfig p, String k);
    }
    //----------------------------------------------------------------------------------------------

    private static final class PropertyImpl<T> implements IFirebaseRemoteConfigProperty<T> {
        /**
         * Holds the remote value, or the default when the remote value is null; it is never null
         * because newProperty rejects a null default.
         */
        private final ChangeNotifyingProperty<T> finalValueProperty;
        /**
         * Starts at null and holds whatever the last key set update read from Firebase, or null
         * when the key was absent.
         */
        private final ChangeNotifyingProperty<T> remoteValueProperty;

        public PropertyImpl(T defaultValue) {
            this.finalValueProperty = new ChangeNotifyingProperty<>(defaultValue);
            this.remoteValueProperty = new ChangeNotifyingProperty<>(null);

            // Derives the final value from each remote change: with default 1335, a remote 1338
            // gives 1338 and a later null gives 1335 again.
            this.remoteValueProperty.addOnChangedEventCallback(changedRemoteValue -> {
                T finalValue = (changedRemoteValue != null)
                        ? changedRemoteValue
                        : defaultValue;
                this.finalValueProperty.set(finalValue);
            });
        }

        @Override
        public T __getRemoteValue() {
            return this.remoteValueProperty.get();
        }

        @Override
        public T getFinalValue() {
            return this.finalValueProperty.get();
        }

        @Override
        public IActionEvent1<T> __getOnRemoteValueChangedEvent() {
            return this.remoteValueProperty.getOnChangedEvent();
        }

        @Override
        public IActionEvent1<T> getOnFinalValueChangedEvent() {
            return this.finalValueProperty.getOnChangedEvent();
        }

        /**
         * A null value means the key was not in the updated key set.
         */
        public void updateRemoteConfigValue(@Nullable T value) {
            this.remoteValueProperty.set(value);
        }
    }
    //----------------------------------------------------------------------------------------------

    private static final Logger _Log = Logger
            .newDefaultInstance()
            .setPolicy(LogPolicy.ALLOW_ALL)
            .setTagFromDisplayNameOf(FirebaseRemoteConfigIntegrator.class);
    //----------------------------------------------------------------------------------------------

    private static boolean hasInitializationStarted;
    /**
     * Carries the names of updated keys; each declared property checks only whether its own key is
     * among them.
     */
    private static final ActionEvent1<Set<String>> onConfigKeySetUpdated = new ActionEvent1<Set<String>>()
            .setStaticNamespace(FirebaseRemoteConfigIntegrator.class)
            .setDisplayName("onConfigKeySetUpdated");

    /**
     * Collects defaults until onInit hands them to setDefaultsAsync, and doubles as the
     * duplicate-key check in newProperty.
     */
    private static final HashMap<String, Object> pendingDefaultKeyValuePairs = new HashMap<>();
    /**
     * One string function per declared key, used by debugUtil_configValueToStringByKey.
     */
    private static final StrictHashtable<String, Func<String>> debugUtil_valueToStringFuncByKey = new StrictHashtable<>();

    @InvokeOnInit.ExtraLate
    private static void onInit() {
        // Set before anything else, so a newProperty call from here on throws instead of
        // registering a default that would never be installed.
        hasInitializationStarted = true;
        FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
                .Builder()
                .setMinimumFetchIntervalInSeconds(15 * 60)
                .build();
        instance.setConfigSettingsAsync(configSettings);
        instance.setDefaultsAsync(pendingDefaultKeyValuePairs);
        instance.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(@NonNull ConfigUpdate configUpdate) {
                // The labeled blocks only group the logging step and the dispatch step; nothing
                // breaks out of them.
                onInit:
                {
                    _Log.d
                            (
                                    "onUpdate(...)" + " --> getUpdatedKeys(): " +
                                            IterableOps.elementsToStringSeparatedBy
                                                    (
                                                            ", ",
                                                            configUpdate.getUpdatedKeys(),
                                                            key -> "\"" + key + "\""
                                                    )
                            );
                }
                onUpdate:
                {
                    // Every declared property's callback runs: those whose key is in the set read
                    // a fresh value, and the rest get null and fall back to their default.
                    FirebaseRemoteConfigIntegrator.onConfigKeySetUpdated.invoke(configUpdate.getUpdatedKeys());
                }
            }

            @Override
            public void onError(@NonNull FirebaseRemoteConfigException error) {
                // Errors from the real-time listener are only logged; property values stay as they
                // were.
                _Log.wStackTrace(error);
            }
        });

        // Ensures one change notification is performed regardless.
        FirebaseRemoteConfigIntegrator.onConfigKeySetUpdated.invoke(instance.getAll().keySet());

        // The returned Task is not observed here.
        instance.fetchAndActivate();
    }

    /**
     * Reads the current value straight from Firebase with the key's typed getter, not from the
     * property's cached value.
     */
    public static String debugUtil_configValueToStringByKey(String key) {
        return debugUtil_valueToStringFuncByKey.get(key).invoke();
    }

    public static IFirebaseRemoteConfigProperty<Boolean> newBoolProperty(String key, Boolean defaultValue) {
        return newProperty(key, defaultValue, FirebaseRemoteConfig::getBoolean);
    }

    public static IFirebaseRemoteConfigProperty<Double> newDoubleProperty(String key, Double defaultValue) {
        return newProperty(key, defaultValue, FirebaseRemoteConfig::getDouble);
    }

    public static IFirebaseRemoteConfigProperty<Long> newLongProperty(String key, Long defaultValue) {
        return newProperty(key, defaultValue, FirebaseRemoteConfig::getLong);
    }

    public static IFirebaseRemoteConfigProperty<String> newStringProperty(String key, String defaultValue) {
        return newProperty(key, defaultValue, FirebaseRemoteConfig::getString);
    }

    /**
     * Validation order: initialization state, null key, null default, then duplicate key, so
     * declaring "Dummynumber" twice fails on the second call.
     */
    private static <T> IFirebaseRemoteConfigProperty<T> newProperty(String key, T defaultValue, PropertyValueGetterFunc<T> valueGetterFunc) {
        if (hasInitializationStarted) {
            throw new InvalidOperationException("Can only be called prior to initialization (before the 'InvokeOnInit.ExtraLate' callback invocations).");
        } else if (key == null) {
            throw new NullArgumentException("key");
        } else if (defaultValue == null) {
            throw new NullArgumentException("defaultValue");
        } else if (pendingDefaultKeyValuePairs.containsKey(key)) {
            throw new InvalidOperationException("A property with the key \"" + key + "\" had already been declared.");
        }

        PropertyImpl<T> impl = new PropertyImpl<>(defaultValue);
        pendingDefaultKeyValuePairs.put(key, defaultValue);

        // The "" + prefix turns the getter's result into a string, so a null shows as "null".
        debugUtil_valueToStringFuncByKey.add(key, () -> "" + valueGetterFunc.invoke(FirebaseRemoteConfig.getInstance(), key));

        onConfigKeySetUpdated.addCallback(updatedKeySet -> {
            @Nullable
            T remoteValue = (updatedKeySet.contains(key))
                    ? valueGetterFunc.invoke(FirebaseRemoteConfig.getInstance(), key)
                    : null;
            impl.updateRemoteConfigValue(remoteValue);
            // Logged on every update event, even when the value read is the same as before.
            _Log.i("\"" + key + "\" property value changed to \"" + remoteValue + "\".");
        });

        return impl;
    }
}
