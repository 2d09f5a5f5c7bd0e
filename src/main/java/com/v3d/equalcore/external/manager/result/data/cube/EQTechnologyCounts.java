/*
 * Per-technology counts for one area, together with a mean technology.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

public interface EQTechnologyCounts {
    int getTotal2G();

    int getTotal3G();

    int getTotal4G();

    int getTotal5G();

    int getTotalNC();

    EQTechnology getMeanTechnology();
}
