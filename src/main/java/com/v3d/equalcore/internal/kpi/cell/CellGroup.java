/*
 * Names a numbered group of cell identities and compares two groups field by field, including
 * their cells in list order.
 */
package com.v3d.equalcore.internal.kpi.cell;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CellGroup {

    private final int id;
    @NonNull private final String name;
    @NonNull private final ArrayList<CellIdentity> cells;

    public CellGroup(int id, @NonNull String name, @NonNull ArrayList<CellIdentity> cells) {
        this.id = id;
        this.name = name;
        this.cells = cells;
    }

    @NonNull
    public ArrayList<CellIdentity> getCells() {
        return cells;
    }
    public int getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Returns false for null; otherwise the id, the name, the cell count and each cell at the same
     * position must all match.
     */
    public boolean matches(@Nullable CellGroup other) {
        if (other == null) {
            return false;
        }
        if (id != other.id || !name.equals(other.name)) {
            return false;
        }
        // Checking sizes first keeps get(i) below within range of the other list.
        if (cells.size() != other.cells.size()) {
            return false;
        }
        // i walks the other group's cells in step with this loop, so swapping two cells in one
        // group breaks the match.
        int i = 0;
        for (CellIdentity identity : cells) {
            if (!identity.matches(other.getCells().get(i))) {
                return false;
            }
            i++;
        }
        return true;
    }
}
