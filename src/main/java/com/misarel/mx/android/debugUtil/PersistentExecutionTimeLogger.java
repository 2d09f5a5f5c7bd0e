/*
 * Keeps a running record of how long timed operations take, stores it as a JSON string in
 * SharedPreferences, and can print it to a log. The timing and buffering come from an anonymous
 * ExecutionTimeData subclass. Its processNewTiming override moves work onto the main thread, marks
 * the data as unsaved and fires an optional callback. A staged builder fixes the setup order:
 * file, key, class, label, two capacities, then a save mode. The save mode either saves after each
 * new entry or saves when an external event fires. The constructor loads any stored JSON into the
 * buffers, and a save turns the buffers back into JSON only when something changed.
 */
package com.misarel.mx.android.debugUtil;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.android.serializationUtil.JSONOps;
import com.misarel.mx.android.serializationUtil.PersistentString;
import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.debugUtil.ExecutionTimeData;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.elements.primitive.Func2;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.fp;
import com.misarel.mx.java.interfaces.IActionEvent;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersistentExecutionTimeLogger {

    //########################################################
    //# Init
    //########################################################
    private final Logger                logger;
    /**
     * Holds the JSON text with both record arrays. It is null when nothing is stored yet and after
     * clearAllData, since its initial value is null.
     */
    private final PersistentString      internalPersistentData;
    /**
     * The in-memory buffers that the two dump loops and the save step read directly. They are
     * refilled from the stored JSON by handleDataLoadPrompt.
     */
    private final ExecutionTimeData     internalRuntimeData;

    /**
     * Set only by saveOnEntryRecorded, to a save call. It stays null when saving is event-driven,
     * which is why it is invoked through invokeNullSafe.
     */
    private @Nullable Action onNewEntryAdded;

    //---[ Lifetime State ]---
    private boolean containsUnsavedChanges;



    /**
     * Reached only through Builder.instantiate. The persisted data is loaded as the last step, so
     * the buffers already hold stored timings before the caller gets the instance. A corrupt
     * stored string makes construction throw.
     */
    private PersistentExecutionTimeLogger(SharedPreferences arg_file, String arg_key,
                                          Class arg_associatedClass, String arg_operationLabel,
                                          @Nullable Integer arg_chronologicalRecordCapacity,
                                          @Nullable Integer arg_allTimeHighRecordCapacity) {
        //---[ Lifetime State ]---
        //----- Logger Data -----
        logger = Logger.newDefaultInstance().setPolicy(LogPolicy.ALLOW_ALL)
                       .setTagFromDisplayNameOf(arg_associatedClass, arg_operationLabel)
        ;
        //----- Persisted Data -----
        internalPersistentData = PersistentString.constructNew()
                                                 .setFile(arg_file)
                                                 .setKey(arg_key)
                                                 .setNullable()
                                                 .setInitialValue(null)
        ;
        // The persistent string's own loggers are switched off, so output goes only through this
        // class's logger.
        internalPersistentData.disableAssociatedLoggers();
        //---- Runtime Data -----
        internalRuntimeData = new ExecutionTimeData() {
            // Runs for each timing the runtime data reports. The buffer update, the unsaved flag
            // and the save callback all happen on the main thread.
            @Override
            protected void processNewTiming(final double arg) {
                //---[ Guards ]---
                //----- Thread Safety -----
                if(!AndroidThreadOps.isOnMain()) {
                    // Off the main thread, the same call is posted again to the main thread and
                    // this call returns at once. Nothing is recorded until the posted call runs
                    // there.
                    HandlerOps.invokeOnMainThread(new Action() {
                        @Override
                        public void invoke() {
                            processNewTiming(arg);
                        }
                    });
                    return;
                }
                //-----

                //---[ Super ]---
                super.processNewTiming(arg);

                // Setting this flag lets the next handleDataSavePrompt write the data. Without it,
                // a save would return at its guard.
                containsUnsavedChanges = true;
                // With saveOnEntryRecorded this saves immediately. In event mode nothing happens
                // here, and the flag waits for the event.
                ActionOps.invokeNullSafe(onNewEntryAdded);
            }
        };
        // A null capacity means the builder's default option was chosen, so the runtime data keeps
        // its own value. Both capacities are applied before the stored data is loaded below.
        if(arg_chronologicalRecordCapacity != null) {
            internalRuntimeData.setChronologicalRecordCapacity(arg_chronologicalRecordCapacity);
        }
        if(arg_allTimeHighRecordCapacity != null) {
            internalRuntimeData.setAllTimeHighRecordCapacity(arg_allTimeHighRecordCapacity);
        }

        //---[ Initialization ]---
        //----- Post-Init Persistent Data Load -----
        handleDataLoadPrompt();
    }

    //########################################################
    //# Interop Wrappers / Statics
    //########################################################
    public void doTimedInvocation(Action delegate) {
        // Hands the delegate to the runtime data for timing. Any timing it reports through
        // processNewTiming takes the main-thread path in the override above.
        internalRuntimeData.doRecordedInvocation(delegate);
    }

    public <T> T doTimedInvocation(Func<T> delegate) {
        // Returns whatever doRecordedInvocation returns for the delegate, so callers can time a
        // computation and still use its result.
        return internalRuntimeData.doRecordedInvocation(delegate);
    }



    //[Public Class Method] []
    public void clearAllData() {
        // Since the initial value is null, the reset stores null. The reload then takes its null
        // branch and clears both buffers. No save is triggered here.
        internalPersistentData.resetToInitialValue();

        //----- Implict Re-Init -----
        handleDataLoadPrompt();
        //-----
    }


    //[Public Class Method] [*NonTrivial*]
    public void dumpDataToLog() {
        //----- Extract String -----
        StringBuilder data = new StringBuilder();

        //--- Chronological ---
        data.append("\n--- MOST RECENT, CHRONOLOGICAL TIMINGS ---");
        // The log treats index 0 of the chronological buffer as the newest entry and the last
        // index as the oldest.
        data.append("\n(newest)");
        {
            int index;

            //---
            index = 0;
            // An empty buffer prints only the two markers with no timings between them.
            while(index < internalRuntimeData.ChronologicalRecordBuffer.size()) {
                data.append("\n");
                // Each value is multiplied by 1000 and tagged as ms, so stored values are read as
                // seconds. For example, 0.0125 becomes 12.5 before formatting.
                data.append(fp.toString(internalRuntimeData.ChronologicalRecordBuffer.get(index)*1_000f, 1));
                data.append(" [ms]");

                index += 1;
            }
            //---

            //---
            data.append("\n(oldest)");
            //---
        }
        //---

        //--- All-Time High ---
        data.append("\n\n");

        data.append("--- ALL-TIME HIGH TIMINGS ---");
        {
            int index;

            //---
            index = 0;
            // Prints the all-time-high buffer in index order, with no newest or oldest markers.
            while(index < internalRuntimeData.AllTimeHighRecordBuffer.size()) {
                data.append("\n");
                data.append(fp.toString(internalRuntimeData.AllTimeHighRecordBuffer.get(index)*1_000f, 1));
                data.append(" [ms]");

                index += 1;
            }
            //---
        }
        //---

        //--- Cleanup ---
        data.append("\n\n");

        data.append("---");
        //---
        //-----

        //----- Log Output -----
        logger.i(data);
        //-----
    }

    //########################################################
    //# Post-Init Data Load/Save Prompts
    //########################################################
    private void handleDataLoadPrompt() {
        //---[ Body ]---
        //----- Retrieve Persisted Data -----
        String firstArg_internalPersistentData_JSONDataString = internalPersistentData.get();
        //-----

        //----- Deserialize -----
        if(firstArg_internalPersistentData_JSONDataString == null) {
            //----- State RESET -----
            internalRuntimeData.clearAllBufferData();
            //-----
        }
        else {
            // A string that is not valid JSON, or that lacks either key, raises JSONException
            // here. It is rethrown unchecked, so it escapes the constructor or clearAllData.
            try {
                //--- Extract Raw Data ---
                JSONObject raw = new JSONObject(firstArg_internalPersistentData_JSONDataString);

                // getJSONArray throws if the key is missing or its value is not an array. Both
                // keys must match the ones the save step writes.
                JSONArray chronologicalRecordArray = raw.getJSONArray(JSONPropertiesIDs.CHRONOLOGICAL_RECORD_VALUES);
                JSONArray allTimeHighRecordArray = raw.getJSONArray(JSONPropertiesIDs.ALL_TIME_HIGH_RECORD_VALUES);
                //---

                //---
                Func2<JSONArray, Integer, Float> timingElementDeserializationFunc = cached_TIMING_ELEMENT_DESERIALIZATION_FUNC;


                //--- Extract Processed Data ---
                Iterable<Float> chronologicalRecordValues = JSONOps.deserializeFromArray(
                                                                 chronologicalRecordArray,
                                                                 null,
                                                                 timingElementDeserializationFunc
                                                            );
                // Both arrays use the same element function. Each element is read as a double and
                // narrowed to a float.
                Iterable<Float> allTimeHighRecordValues =  JSONOps.deserializeFromArray(
                                                                allTimeHighRecordArray,
                                                                null,
                                                                timingElementDeserializationFunc
                                                           );
                //---

                //--- Update Data ---
                internalRuntimeData.replaceChronologicalRecordBufferData(chronologicalRecordValues);
                // Once both buffers have been replaced, memory matches what is stored, so the
                // unsaved flag is cleared and no save is needed yet.
                internalRuntimeData.replaceAllTimeHighRecordBufferData(allTimeHighRecordValues);
                //---

                //---[ Prompts ]---
                containsUnsavedChanges = false;
                //-----
            }
            catch(JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
        //-----
    }

    /**
     * Called from the per-entry callback or from the registered event. It does nothing unless a
     * timing arrived since the last load or save, so repeated events do not rewrite unchanged
     * data.
     */
    private void handleDataSavePrompt() {
        //---[ Guards ]---
        if(!containsUnsavedChanges) { return; }

        //---[ Body ]---
        //----- Serialize -----
        String firstArg_internalPersistentData_JSONDataString;
        try {
            //----- Serialization -----
            //--- Fill Serialization Data ---
            JSONObject toSerialize = new JSONObject();

            // Builds the stored form, for example
            // {"CHRONOLOGICAL_RECORD_VALUES":[0.0125,0.02],"ALL_TIME_HIGH_RECORD_VALUES":[0.05]}.
            // handleDataLoadPrompt reads back exactly this shape.
            toSerialize.put(JSONPropertiesIDs.CHRONOLOGICAL_RECORD_VALUES, JSONOps.serializeToArray(
                                                                           internalRuntimeData.ChronologicalRecordBuffer,
                                                                           null,
                                                                           cached_TIMING_ELEMENT_SERIALIZATION_FUNC
                                                    ));
            // Writes the all-time-high buffer in its current index order, using the same element
            // function as the chronological array.
            toSerialize.put(JSONPropertiesIDs.ALL_TIME_HIGH_RECORD_VALUES, JSONOps.serializeToArray(
                                                                           internalRuntimeData.AllTimeHighRecordBuffer,
                                                                           null,
                                                                           cached_TIMING_ELEMENT_SERIALIZATION_FUNC
                                                    ));
            //---

            //--- Extract Linear Data ---
            firstArg_internalPersistentData_JSONDataString = toSerialize.toString();
            //---
            //-----
        }
        catch(JSONException ex) {
            // Serialization failures are rethrown unchecked, so nothing is stored and the unsaved
            // flag stays set.
            throw new RuntimeException(ex);
        }
        //-----

        //----- Persist Data -----
        containsUnsavedChanges = false;
        //---
        internalPersistentData.set(firstArg_internalPersistentData_JSONDataString);
        //-----
    }

    //########################################################
    //# Nested Classes
    //########################################################
    //----------------------------------------
    //[Serialization] [JSON]
    private static final class JSONPropertiesIDs {
        /**
         * These key strings are also what the stored JSON contains. Changing either one makes
         * existing stored data fail in getJSONArray on the next load.
         */
        public static final String CHRONOLOGICAL_RECORD_VALUES = "CHRONOLOGICAL_RECORD_VALUES";
        public static final String ALL_TIME_HIGH_RECORD_VALUES = "ALL_TIME_HIGH_RECORD_VALUES";
    }
    //----------------------------------------
    //[Builder] [Class]
    public static IDefFile constructNew() {
        // Each interface returns the next one, so a caller can only reach a finished logger by
        // going through every step in order.
        return new Builder();
    }

    //--- Specifications ---
    public interface IDefFile {
        /**
         * The file and key together pick the SharedPreferences entry. Two loggers built with the
         * same pair read and write the same stored JSON.
         */
        IDefKey setFile(SharedPreferences arg);
    }
    public interface IDefKey {
        IDefAssociatedClass setKey(String arg);
    }
    public interface IDefAssociatedClass {
        IDefOperationLabel setAssociatedClass(Class associatedClass);
    }
    public interface IDefOperationLabel {
        IDefChronologicalRecordCapacity setOperationLabel(String arg);
    }
    public interface IDefChronologicalRecordCapacity {
        /**
         * Each capacity step either stores an explicit value or leaves it null to keep the runtime
         * default. The builder methods below reject only negative values.
         */
        IDefAllTimeHighRecordCapacity setChronologicalRecordCapacity(int arg);
        IDefAllTimeHighRecordCapacity useDefaultChronologicalRecordCapacity();
    }
    public interface IDefAllTimeHighRecordCapacity {
        IDefSavePromptImplementation setAllTimeHighRecordCapacity(int arg);
        IDefSavePromptImplementation useDefaultAllTimeHighRecordCapacity();
    }
    public interface IDefSavePromptImplementation {
        /**
         * The final step picks the save trigger and builds the instance. A builder can finish more
         * than once, and each call constructs a separate logger.
         */
        PersistentExecutionTimeLogger saveOnEntryRecorded();
        PersistentExecutionTimeLogger saveOnEventOccurrence(IActionEvent event);
    }

    //--- Builder ---
    private static final class Builder implements IDefFile,
                                                  IDefKey,
                                                  IDefAssociatedClass,
                                                  IDefOperationLabel,
                                                  IDefChronologicalRecordCapacity,
                                                  IDefAllTimeHighRecordCapacity,
                                                  IDefSavePromptImplementation {
        private SharedPreferences file;
        private String key;
        private Class associatedClass;
        private String operationLabel;
        /**
         * A null here stands for "use the default", and the constructor then skips the matching
         * setter.
         */
        private @Nullable Integer chronologicalRecordCapacity;
        private @Nullable Integer allTimeHighRecordCapacity;

        /**
         * The setters for file, key, class and label reject null with NullPointerException before
         * storing, and each returns the builder so the stages can chain.
         */
        @Override
        public Builder setFile(SharedPreferences arg) {
            //---[ Guards ]---
            Objects.requireNonNull(arg, "arg");
            //-----

            //---[ Initialization ]---
            this.file = arg;

            return this;
        }

        @Override
        public Builder setKey(String arg) {
            //---[ Guards ]---
            Objects.requireNonNull(arg, "arg");
            //-----

            //---[ Initialization ]---
            this.key = arg;

            return this;
        }

        @Override
        public Builder setAssociatedClass(Class arg) {
            //---[ Guards ]---
            Objects.requireNonNull(arg, "arg");
            //-----

            //---[ Initialization ]---
            this.associatedClass = arg;

            return this;
        }

        @Override
        public Builder setOperationLabel(String arg) {
            //---[ Guards ]---
            Objects.requireNonNull(arg, "arg");
            //-----

            //---[ Initialization ]---
            this.operationLabel = arg;

            return this;
        }

        @Override
        public Builder useDefaultChronologicalRecordCapacity() {
            //-- The capacity stays unset, so the runtime data keeps its own default.
            return this;
        }

        /**
         * Zero passes this guard. Only a negative value throws ArgumentOutOfBoundsException.
         */
        @Override
        public Builder setChronologicalRecordCapacity(int arg) {
            //---[ Guards ]---
            if(arg < 0) { throw new ArgumentOutOfBoundsException("arg < 0"); }
            //-----

            //---[ Initialization ]---
            this.chronologicalRecordCapacity = arg;

            return this;
        }

        @Override
        public Builder useDefaultAllTimeHighRecordCapacity() {
            //-- The capacity stays unset, so the runtime data keeps its own default.
            return this;
        }

        @Override
        public Builder setAllTimeHighRecordCapacity(int arg) {
            //---[ Guards ]---
            if(arg < 0) { throw new ArgumentOutOfBoundsException("arg < 0"); }
            //-----

            //---[ Initialization ]---
            this.allTimeHighRecordCapacity = arg;

            return this;
        }

        @Override
        public PersistentExecutionTimeLogger saveOnEntryRecorded() {
            // The callback is attached only after construction, so loading the stored data in the
            // constructor cannot trigger it.
            final PersistentExecutionTimeLogger result = instantiate();

            //---[ Extended Initialization ]---
            result.onNewEntryAdded = new Action() {
                @Override
                public void invoke() {
                    // Runs from processNewTiming on the main thread, so every recorded timing is
                    // written out right away.
                    result.handleDataSavePrompt();
                }
            };

            //---[ Cleanup ]---
            return result;
        }

        /**
         * Rejects a null event. It then registers a callback that saves whenever the event fires,
         * which covers all timings gathered since the last save in one write.
         */
        @Override
        public PersistentExecutionTimeLogger saveOnEventOccurrence(IActionEvent arg) {
            //---[ Guards ]---
            Objects.requireNonNull(arg, "arg");
            //-----

            //---[ Initialization ]---
            //----- Result -----
            final PersistentExecutionTimeLogger result = instantiate();
            //-----

            //----- Extended Initialization -----
            arg.addCallback(new Action() {
                @Override
                public void invoke() {
                    result.handleDataSavePrompt();
                }
            });
            //-----

            //----- Cleanup -----
            return result;
            //-----
        }

        /**
         * Passes the collected fields through as they are, including the null capacities that mean
         * "default".
         */
        private PersistentExecutionTimeLogger instantiate() {
            //---[ Instantiation ]---
            return new PersistentExecutionTimeLogger(
                       file,
                       key,
                       associatedClass,
                       operationLabel,
                       chronologicalRecordCapacity,
                       allTimeHighRecordCapacity
                   );
        }
    }
    //----------------------------------------

    //########################################################
    //# Statics
    //########################################################
    private static final Action2<JSONArray, Float> cached_TIMING_ELEMENT_SERIALIZATION_FUNC = new Action2<JSONArray, Float>() {

        @Override
        public void invoke(JSONArray jsonArray, Float timing) {
            try {
                // Each timing is appended in buffer order as a plain number. The loader reads this
                // back with getDouble.
                jsonArray.put(timing.floatValue());
            }
            catch(JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
    };
    private static final Func2<JSONArray, Integer, Float> cached_TIMING_ELEMENT_DESERIALIZATION_FUNC = new Func2<JSONArray, Integer, Float>() {

        @Override
        public Float invoke(JSONArray jsonArray, Integer index) {
            try {
                // A non-numeric element throws JSONException, which is rethrown unchecked and
                // aborts the whole load.
                return (float)jsonArray.getDouble(index);
            }
            catch(JSONException ex) {
                throw new RuntimeException(ex);
            }
        }

    };

}
