/*
 * Keeps voice-measurement settings: SlmStatusCalculator objects keyed by integer id, an
 * integer-to-integer counts map, a depth, and secure and roaming flags. The constructor moves the
 * calculator at key 7 into a separate primary slot, so getCell covers only the remaining keys and
 * getPrimary covers key 7. matches compares the flags and depth, then the primary, then both maps
 * entry by entry.
 */
package com.v3d.equalcore.internal.kpi.voice;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class VoiceConfig {

    @NonNull
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, SlmStatusCalculator> cellsById;
    @NonNull
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Integer> counts;
    private final int depth;
    @Nullable
    private final SlmStatusCalculator primary;
    private final boolean secure;
    private final boolean roaming;

    public VoiceConfig() {
        this(new HashMap<Integer, SlmStatusCalculator>(), new HashMap<Integer, Integer>(), 0, false, false);
    }

    /**
     * Retrieve related cell from the calculator cellId
     *
     * @param cellId    the searched cid
     * @return SlmStatusCalculator
     */
    @Nullable
    public SlmStatusCalculator getCell(int cellId) {
        return cellsById.get(cellId);
    }

    /**
     * Searches the map's values, not its keys: with counts {1=4}, hasValue(4) is true and
     * hasValue(1) is false.
     */
    public boolean hasValue(int status) {
        return counts.containsValue(Integer.valueOf(status));
    }

    @NonNull
    public HashMap<Integer, Integer> getCounts() {
        return counts;
    }

    public boolean hasPrimary() {
        return this.primary != null;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public boolean isSecure() {
        return secure;
    }

    public VoiceConfig(@NonNull HashMap<Integer, SlmStatusCalculator> cellsById, @NonNull HashMap<Integer, Integer> counts, int depth, boolean secure, boolean roaming)
    {
        // Both maps are stored without copying and are then edited below, so the caller sees the
        // removals too.
        this.cellsById = cellsById;
        this.counts = counts;
        this.depth = depth;
        this.secure = secure;
        this.roaming = roaming;
        // the calculator stored under key 7 is taken out of the maps as the primary one
        this.primary = cellsById.get(7);
        cellsById.remove(7);
        counts.values().remove(7);
    }

    /**
     * Retrieve the primary calculator (if it exists)
     * @return SlmStatusCalculator, null if there is none
     */
    @Nullable
    public SlmStatusCalculator getPrimary() {
        return this.primary;
    }

    public int getDepth() {
        return depth;
    }

    public boolean matches( VoiceConfig other) {
        if (roaming != other.isRoaming()
            || secure != other.isSecure()
            || depth != other.depth) {
            return false;
        }

        // The primaries match when both are null, or when both are set and equalsConfig agrees.
        if (primary != null && (other.primary == null || !primary.equalsConfig(other.primary))
                || primary == null && other.primary != null) {
            return false;
        }

        if (counts.size() != other.getCounts().size()) {
            return false;
        }

        for (Map.Entry<Integer, Integer> integerIntegerEntry : counts.entrySet()) {
            // A key absent from the other counts map yields null, which never equals this entry's
            // value, so equal sizes plus this loop require the same keys on both sides.
            if (!integerIntegerEntry.getValue().equals(other.getCounts().get(integerIntegerEntry.getKey()))) {
                return false;
            }
        }

        if (cellsById.size() != other.cellsById.size()) {
            return false;
        }

        for (Map.Entry<Integer, SlmStatusCalculator> integerSlmStatusCalculatorEntry : cellsById.entrySet()) {
            if (!integerSlmStatusCalculatorEntry.getValue().equalsConfig(other.cellsById.get(integerSlmStatusCalculatorEntry.getKey()))) {
                return false;
            }
        }

        return true;
    }
}
