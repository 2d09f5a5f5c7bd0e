/*
 * Gathers CellGroup entries under integer keys in a named, numbered snapshot that also carries
 * lower and upper bounds and a priority. matches checks the scalar fields first, then compares the
 * group under each key with the other snapshot's group under the same key through
 * CellGroup.matches.
 */
package com.v3d.equalcore.internal.kpi.cell;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class CellSnapshot {

    private final int id;

    @NonNull
    private final String name;

    @NonNull
    private final HashMap<Integer, CellGroup> cells;

    @Nullable
    private final String code;

    private final int lowerBound;

    private final int upperBound;

    private final int priority;

    public CellSnapshot(int id,
                        @NonNull String name,
                        @Nullable String code,
                        int lowerBound,
                        int upperBound,
                        int priority,
                        @NonNull HashMap<Integer, CellGroup> cells) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.priority = priority;
        this.cells = cells;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    @NonNull
    public HashMap<Integer, CellGroup> getCells() {
        return cells;
    }

    public int getUpperBound() {
        return upperBound;
    }

    /**
     * The int is boxed to an Integer key; an absent key returns null.
     */
    @Nullable
    public CellGroup getCell(int cellId) {
        return cells.get(cellId);
    }

    /**
     * other must not be null, since its fields are read directly.
     */
    public boolean matches(CellSnapshot other) {
        if (id != other.id || !name.equals(other.getName())) {
            return false;
        }
        if (lowerBound != other.getLowerBound()
                || priority != other.getPriority()
                || upperBound != other.getUpperBound()) {
            return false;
        }
        // Equal sizes plus a successful match for every key of this map mean both maps hold the
        // same key set.
        if (cells.size() != other.cells.size()) {
            return false;
        }
        for (Map.Entry<Integer, CellGroup> entry : cells.entrySet()) {
            // A key missing from the other map gives null here, which CellGroup.matches answers
            // with false; so keys {1, 2} against {1, 3} fail at key 2.
            if (!entry.getValue().matches(other.cells.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
