/*
 * Represents one map tile by its quadkey string and tile coordinates. Its geographic edges are
 * derived from those coordinates through the Mercator conversions in QuadKeyUtils. Equality and
 * hashing depend on the key string alone.
 */
package com.v3d.equalcore.internal.utils.quadkey;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.cube.EQLatLngBounds;

/**
 * A map tile named by its quadkey: one digit from 0 to 3 for each zoom level. Two quadkeys are
 * equal when they name the same tile.
 */
public class QuadKey implements EQLatLngBounds {

    @NonNull
    private final String key;
    private final int tileX;
    private final int tileY;

    /**
     * Package-private, so instances come from QuadKeyUtils.parse, which derives the tile
     * coordinates from the key.
     */
    QuadKey(@NonNull String key, int tileX, int tileY) {
        this.key = key;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    public int getLevel() {
        // One digit per level, so "120" is a level-3 tile.
        return key.length();
    }

    public double getNorth() {
        // Tile rows count southward, so the north edge comes from this row and the south edge from
        // the next one.
        return QuadKeyUtils.tileToLatitude(tileY, getLevel());
    }

    public double getSouth() {
        return QuadKeyUtils.tileToLatitude(tileY + 1, getLevel());
    }

    public double getWest() {
        // Columns count eastward, so the west edge comes from this column and the east edge from
        // the next one.
        return QuadKeyUtils.tileToLongitude(tileX, getLevel());
    }

    public double getEast() {
        return QuadKeyUtils.tileToLongitude(tileX + 1, getLevel());
    }

    @Override
    public boolean equals(Object o) {
        // Tile coordinates follow from the key, so comparing keys alone is enough.
        return this == o || (o instanceof QuadKey && key.equals(((QuadKey) o).key));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return key;
    }
}
