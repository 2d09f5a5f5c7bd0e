/*
 * Declares the TECHNO cube dimension, which maps an event to the ordinal of its aggregated end
 * technology. Only 2G, 3G, 4G, 5G and Wi-Fi give a value; everything else gives null.
 */
package com.v3d.equalcore.internal.cube2;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;

import java.util.Collections;
import java.util.List;

final class TechnoColumns {
    /**
     * Techno dimension
     */
    public static final Dimension<Long> techno = new Dimension<Long>("TECHNO", 0l) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            if (event instanceof EQCommonData) {
                EQNetworkGeneration networkGeneration = ((EQCommonData)event).getAggregatedTechnologyEnd();
                if (networkGeneration != null) {
                    switch (networkGeneration) {
                        case NORM_2G:
                        case NORM_3G:
                        case NORM_4G:
                        case NORM_5G:
                        case WIFI:
                            // Stored values are enum ordinals, and CubeDataStore filters on the
                            // same ordinals. Reordering EQNetworkGeneration would therefore change
                            // what existing rows mean.
                            return Collections.singletonList((long)networkGeneration.ordinal());
                    }
                }
            }
            // Reached for non-EQCommonData events, a null generation, or any other generation.
            return null;
        }
    };
}
