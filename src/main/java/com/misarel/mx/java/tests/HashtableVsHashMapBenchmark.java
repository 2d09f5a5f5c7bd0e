package com.misarel.mx.java.tests;

import com.misarel.mx.java.KeyValuePair;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.debugUtil.ExecutionTimer;
import com.misarel.mx.java.debugUtil.SystemLogger;
import com.misarel.mx.java.elements.primitive.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

/**
 * Times a write pass and a read pass over the same data for Hashtable and HashMap through the
 * shared Map interface.
 */
final class HashtableVsHashMapBenchmark {

    /* -------------------------------------- //
    //* Static Fields and Predetermined Values
    // -------------------------------------- */

    // region Static Fields

    private static final ArrayList<KeyValuePair<Integer, String>> keyValuePairList;

    /**
     The order in which the collections will be read. <u>It is pre-determined and synchronized so the read operations are identical between the collections being tested.</u>
     */
    private static final int[] predeterminedReadOrder;

    // endregion

    /* ------------------------------- //
    //* Static Constructor and Settings
    // ------------------------------- */

    // region Static Constructor and Settings

    static {

        // Runs in the static initializer, so the default logger is set before main and before any
        // measurement.
        Logger.setDefaultSubclass(SystemLogger.class);

        keyValuePairList = new ArrayList<>();

        // Unseeded, so data differs between runs, but it is generated once here and every map in a
        // run sees identical pairs and reads.
        final Random rng = new Random();

        //* --- Create 1000 random numbers below 1234 ---

        for (int i = 0; i < 1000; i++) {

            // Duplicate keys are likely among 1000 draws from 1234 values; put replaces an
            // existing key, so a map may end up holding fewer than 1000 entries.
            final int number = Math.abs(rng.nextInt()) % 1234;

            keyValuePairList.add(new KeyValuePair<>(number, "Number: " + number));
        }

        //* --- Build the pre-determined read order ---

        predeterminedReadOrder = new int[100000];

        for (int i = 0; i < predeterminedReadOrder.length; i++) {

            // Every read key is taken from the written pairs, so each get looks up a key that was
            // put.
            predeterminedReadOrder[i] = keyValuePairList.get(Math.abs(rng.nextInt()) % keyValuePairList.size()).Key;
        }
    }

    // endregion

    /* ------------------------------ //
    //* Main Method and Test Operations
    // ------------------------------ */

    // region Main Method and Test Operations

    public static void main(final String[] args) {

        //* --- Initial mutually synchronized test ---

        conductTestOperationsOn(new HashMap<>(), "HashMap #1");
        // The second pair swaps the order so each type runs both first and second, and any
        // first-run cost does not always land on the same map.
        conductTestOperationsOn(new Hashtable<>(), "Hashtable #1");

        //* --- Second mutually synchronized test ---

        conductTestOperationsOn(new Hashtable<>(), "Hashtable #2");
        conductTestOperationsOn(new HashMap<>(), "HashMap #2");

        //* --- Desynchronized test series ---

        conductTestOperationsOn(new Hashtable<>(), "Hashtable #3");
        conductTestOperationsOn(new HashMap<>(), "HashMap #3");

        conductTestOperationsOn(new HashMap<>(), "HashMap #4");
        conductTestOperationsOn(new Hashtable<>(), "Hashtable #4");
    }

    /**
     Prepares a target {@link Map} to be tested and executes the <em>Write + Read</em> operations. <i>The {@link KeyValuePair} list, its size and the order in which items are read are identical for each operations call.</i>
     @param subject Test subject. The definition via {@link Map} allows testing implementations against the common interface.
     */
    private static void conductTestOperationsOn(final Map<Integer, String> subject, final String probeName) {

        //* --- Write all pairs to the collection ---

        ExecutionTimer.doLoggedMeasurement("conductTestOperationsOn(...)", "WRITE TO: " + probeName, new Action() {
            @Override
            public void invoke() {

                for (final KeyValuePair<Integer, String> keyValuePair : keyValuePairList) {

                    // Pairs are put in list order; a repeated key overwrites an earlier one with
                    // the same "Number: n" text.
                    subject.put(keyValuePair.Key, keyValuePair.Value);
                }
            }
        });

        //* --- Read all pairs from the collection ---

        ExecutionTimer.doLoggedMeasurement("conductTestOperationsOn(...)", "READ FROM: " + probeName, new Action() {
            @Override
            public void invoke() {

                // The list and its growth are inside the timed block; its printed size is always
                // 100000, the length of predeterminedReadOrder.
                final ArrayList<String> outputLines = new ArrayList<>();

                for (final int i : predeterminedReadOrder) {

                    //* Reads will most likely return non-null values as they are extracted from the same pool

                    outputLines.add(subject.get(i));
                }

                System.out.println(outputLines.size());
            }
        });
    }

    // endregion
}
