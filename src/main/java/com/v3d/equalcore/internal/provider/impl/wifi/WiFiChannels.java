/*
 * Fixed sets of Wi-Fi channel numbers, grouped by band and, for 5 GHz, by channel width, stored in
 * TreeSets so iteration is ascending. channels5GhzAll merges the primary and bonded 5 GHz sets
 * into 24 + 11 + 5 + 2 = 42 distinct channels, since none overlap.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Available channels for wifi
 *
 */

public class WiFiChannels {

    /**
     * 5Ghz channels
     */
    @NonNull
    static final public Set<Integer> channels5GhzPrimary = new TreeSet<Integer>(Arrays.asList(
            36, 40, 44, 48,
            52, 56, 60, 64,
            100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140,
            149, 153, 157, 161,
            165
            ));

    /**
     * 5Ghz channels of 40MHz bonds
     */
    @NonNull
    static final public Set<Integer> channels5GhzBonded40 = new TreeSet<Integer>(Arrays.asList(
            38, 46, 54, 62,
            102, 110, 118, 126, 134,
            151, 159
    ));
    /**
     * 5Ghz channels of 80MHz bonds
     */
    @NonNull
    static final public Set<Integer> channels5GhzBonded80 = new TreeSet<Integer>(Arrays.asList(
            42, 58,
            106, 122,
            155));

    /**
     * 5Ghz channels of 160MHz bonds
     */
    @NonNull
    static final public Set<Integer> channels5GhzBonded160 = new TreeSet<Integer>(Arrays.asList(
            50,
            114
    ));

    /**
     * all 5ghz channels, primary and bonded up to 160MHz
     */
    @NonNull
    static final public Set<Integer> channels5GhzAll =
            new TreeSet<Integer>(channels5GhzPrimary) {

                {
                    // This instance initializer runs during static initialization, so the three
                    // bonded sets must be declared above channels5GhzAll. If they were moved
                    // below, they would still be null here and addAll would throw.
                    addAll(channels5GhzBonded40);
                    addAll(channels5GhzBonded80);
                    addAll(channels5GhzBonded160);
                }
            };
    /**
     * 2.4Ghz channels
     */
    @NonNull
    static final public Set<Integer> channels24Ghz = new TreeSet<Integer>(Arrays.asList(
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
            12, 13, 14
    ));
}
