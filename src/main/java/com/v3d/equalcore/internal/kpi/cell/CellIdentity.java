/*
 * Stores the identity of one cell (id, label, active flag, two signal-related values and an
 * optional code) and tells whether another identity carries equal values.
 */
package com.v3d.equalcore.internal.kpi.cell;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CellIdentity {
  
    private final int cellId;
    @NonNull
    private final String label;
    private final boolean active;
    private final int rssi;
    private final int lac;
    @Nullable
    private final String code;

    public CellIdentity(int cellId, @NonNull String label, boolean active, int rssi, int lac, @Nullable String code)
    {
        this.cellId = cellId;
        this.label = label;
        this.active = active;
        this.rssi = rssi;
        this.lac = lac;
        this.code = code;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public int getRssi() { return lac; }

    public int getCellId() {
        return cellId;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    public int getLac() { return rssi; }

    public boolean isActive() {
        return active;
    }

    /**
     * All six fields must be equal; a null code matches only another null code, and a non-null
     * code is compared with equals. other must not be null, since its fields are read directly.
     */
    public boolean matches(CellIdentity other) {
        return cellId == other.cellId
                && label.equals(other.label)
                && active == other.active
                && rssi == other.rssi
                && lac == other.lac
                && (code == null ? other.code == null : code.equals(other.code));
    }
}
