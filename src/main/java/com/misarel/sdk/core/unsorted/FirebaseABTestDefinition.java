/*
 * Tracks up to four A/B tests, each tied to a remote config property, and condenses the variant
 * each one is in into a short state string for RestExchange. Builder gathers the property and the
 * variant values, and build() validates them, stores the instance in a static slot and subscribes
 * to the property's remote value changes. Each change posts a recomputation of the whole string to
 * the front of the main thread queue. The string has one letter per slot, and an empty slot
 * contributes the NONE letter. A debug submenu shows the freshly evaluated string beside the one
 * cached in RestExchange.
 */
package com.misarel.sdk.core.unsorted;

import android.widget.Toast;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.init.InvokeOnInit;
import com.misarel.mx.java.miscUtil.AbstractCloneable;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.debug.SdkDebugService;

public final class FirebaseABTestDefinition<TConfigValue> extends AbstractCloneable<FirebaseABTestDefinition<TConfigValue>> {
    /**
     * Fixes the number of slots and so the state string's length at four letters.
     */
    private static final int MAX_INSTANCE_COUNT = 4;

    /**
     * Indexed by the Builder's setIndex value; an index outside 0..3 fails in initialize with
     * ArrayIndexOutOfBoundsException.
     */
    private static final FirebaseABTestDefinition<?>[] instanceArray = new FirebaseABTestDefinition[MAX_INSTANCE_COUNT];

    private IFirebaseRemoteConfigProperty<TConfigValue> associatedConfigProperty;
    private TConfigValue baselineValue;
    private TConfigValue variantValueA;
    /**
     * Keeps variant B optional: B is compared only once setVariantValueB was called, and
     * initialize then requires a non-null value.
     */
    private boolean hasDeclaredVariantB;
    private TConfigValue variantValueB;

    @InvokeOnInit.Late
    private static void debugUtil_onInit() {
        MisarelSdk.get(SdkDebugService.class)
                .getSharedActivityDebugSubMenuBuilder(FirebaseRemoteConfigIntegrator_DebugUtil.DEBUG_SUB_MENU_PATH + "/AB Tests")
                .addAction("Log/Show Evaluated AB State String", activity -> {
                    String msg = "Evaluated AB State String: " + evaluateABStateString();
                    Logger.DIRECT.d(FirebaseABTestDefinition.class, msg);
                    ContextOps.showToastSafe(activity, msg, Toast.LENGTH_LONG);
                })
                .addAction("Log/Show Cached AB State String", activity -> {
                    String msg = "Cached AB State String: " + RestExchange.debugUtil_getABState();
                    Logger.DIRECT.d(FirebaseABTestDefinition.class, msg);
                    ContextOps.showToastSafe(activity, msg, Toast.LENGTH_LONG);
                });
    }

    private FirebaseABTestDefinition(){}

    /**
     * Empty slots report NONE, so every position of the state string gets a letter.
     */
    private static FirebaseABTestVariant evaluateActiveVariant(int index) {
        return instanceArray[index] != null
                ? instanceArray[index].evaluateActiveVariant()
                : FirebaseABTestVariant.NONE;
    }

    /**
     * For example, with only slot 3 registered and in variant A, the result is three NONE letters
     * followed by A's letter.
     */
    private static String evaluateABStateString() {
        StringBuilder stateStringBuilder = new StringBuilder();
        for (int i = 0; i < MAX_INSTANCE_COUNT; i++) {
            stateStringBuilder.append(FirebaseABTestDefinition.evaluateActiveVariant(i).stateStringLetter);
        }
        return stateStringBuilder.toString();
    }

    private static void refreshABStateString() {
        // The whole string is rebuilt rather than patched, so one property change refreshes all
        // four positions.
        HandlerOps.postToMainAtFrontOfQueue(() -> RestExchange.setABState(evaluateABStateString()));
    }

    /**
     * Compares the raw remote value, not the final value, in the order baseline, A, B, and the
     * first match wins. With baseline 1338 and A 1336, a remote 1336 gives A and a remote 1335
     * gives NONE.
     */
    private FirebaseABTestVariant evaluateActiveVariant() {
        TConfigValue remoteValue = this.associatedConfigProperty.__getRemoteValue();
        if (ObjectOps.genericEquals(remoteValue, baselineValue)) {
            return FirebaseABTestVariant.BASELINE;
        } else if (ObjectOps.genericEquals(remoteValue, variantValueA)) {
            return FirebaseABTestVariant.A;
        } else if (this.hasDeclaredVariantB && ObjectOps.genericEquals(remoteValue, variantValueB)) {
            return FirebaseABTestVariant.B;
        }
        return FirebaseABTestVariant.NONE;
    }

    /**
     * The null index check comes first because the Builder holds the index as an Integer that
     * stays null until setIndex is called. The slot is claimed only after every check passes.
     */
    private void initialize(Integer instanceArrayIndex) {
        if (instanceArrayIndex == null) {
            throw new InvalidOperationException("Index not defined.");
        } else if (instanceArray[instanceArrayIndex] != null) {
            throw new InvalidOperationException("Index already in use by another instance.");
        } else if (this.associatedConfigProperty == null) {
            throw new InvalidOperationException("Associated remote config property not defined.");
        } else if (this.baselineValue == null) {
            throw new InvalidOperationException("Baseline value not defined.");
        } else if (this.variantValueA == null) {
            throw new InvalidOperationException("Variant value A not defined.");
        } else if (this.hasDeclaredVariantB && this.variantValueB == null) {
            throw new InvalidOperationException("Variant B was declared but value was not defined.");
        }

        // The changed value is ignored; the callback just triggers a full re-evaluation.
        this.associatedConfigProperty
                .__getOnRemoteValueChangedEvent()
                .addCallback(changedValue -> refreshABStateString());

        instanceArray[instanceArrayIndex] = this;
    }

    /**
     * Setters write straight into one prototype instance, so the last call to each setter wins.
     */
    public static final class Builder<TConfigValue> {
        private FirebaseABTestDefinition<TConfigValue> instancePrototype;
        private Integer index;

        public Builder() {
            this.instancePrototype = new FirebaseABTestDefinition<>();
        }

        public Builder<TConfigValue> setIndex(int value) {
            this.index = value;
            return this;
        }

        public Builder<TConfigValue> setAssociatedConfigProperty(IFirebaseRemoteConfigProperty<TConfigValue> value) {
            this.instancePrototype.associatedConfigProperty = value;
            return this;
        }

        public Builder<TConfigValue> setBaselineValue(TConfigValue value) {
            this.instancePrototype.baselineValue = value;
            return this;
        }

        public Builder<TConfigValue> setVariantValueA(TConfigValue value) {
            this.instancePrototype.variantValueA = value;
            return this;
        }

        public Builder<TConfigValue> setVariantValueB(TConfigValue value) {
            this.instancePrototype.hasDeclaredVariantB = true;
            this.instancePrototype.variantValueB = value;
            return this;
        }

        /**
         * The prototype itself is validated and placed in the slot, and the caller receives a
         * clone made through AbstractCloneable.
         */
        public FirebaseABTestDefinition<TConfigValue> build() {
            instancePrototype.initialize(this.index);
            return instancePrototype.clone();
        }
    }
}
