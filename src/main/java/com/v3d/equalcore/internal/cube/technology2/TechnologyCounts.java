package com.v3d.equalcore.internal.cube.technology2;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.cube.EQTechnology;
import com.v3d.equalcore.external.manager.result.data.cube.EQTechnologyCounts;

/**
 * Implements technology counts structure
 */
public class TechnologyCounts implements EQTechnologyCounts {

    /**
     * The number of 2G measures counted
     */
    private int total2G;

    /**
     * The number of 3G measures counted
     */
    private int total3G;

    /**
     * The number of 4G measures counted
     */
    private int total4G;

    /**
     * The number of 5G measures counted
     */
    private int total5G;

    /**
     * The number of NC measures counted
     */
    private int totalNC;

    /**
     * The mean technology in the current bounds
     */
    @NonNull
    private EQTechnology meanTechnology;

    /**
     * Empty counts: every total is zero and the mean technology is technoNC.
     */
    public TechnologyCounts() {
        this(0,0,0,0, 0, EQTechnology.technoNC);
    }

    @NonNull
    @Override
    public EQTechnology getMeanTechnology() {
        return meanTechnology;
    }

    @Override
    public int getTotal2G() {
        return total2G;
    }

    @Override
    public int getTotal3G() {
        return total3G;
    }

    @Override
    public int getTotal4G() {
        return total4G;
    }

    @Override
    public int getTotal5G() {
        return total5G;
    }

    @Override
    public int getTotalNC() {
        return totalNC;
    }

    /**
     * Stores the values as given. meanTech is not derived from the totals here, so the caller
     * keeps the two consistent.
     */
    public TechnologyCounts(int total2G, int total3G, int total4G, int total5G, int totalNC, @NonNull EQTechnology meanTech) {
        this.total2G = total2G;
        this.total3G = total3G;
        this.total4G = total4G;
        this.total5G = total5G;
        this.totalNC = totalNC;
        this.meanTechnology = meanTech;
    }
}
