/*
 * Converts latitude and longitude into Web Mercator tile quadkeys, parses quadkeys back into
 * tiles, and gives the edge coordinates of a tile. Both directions interleave the x and y bits
 * from the most significant level down.
 */
package com.v3d.equalcore.internal.utils.quadkey;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Quadkeys of the Web Mercator map tiles: the tile of a location at a zoom level, and the tile of a
 * stored quadkey cut to a coarser level.
 */
public final class QuadKeyUtils {

    /**
     * The Web Mercator latitude limit, at which the projected world becomes square.
     */
    private static final double MAX_LATITUDE = 85.05112878;

    private QuadKeyUtils() {
    }

    /**
     * @return the quadkey of the tile that holds the location at the level
     */
    @NonNull
    public static String toQuadKey(double latitude, double longitude, int level) {
        // Clamping keeps sinLat below 1, so the logarithm below stays finite.
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double lon = Math.max(-180, Math.min(180, longitude));
        // Maps longitude to a value from 0 (west) to 1 (east).
        double x = (lon + 180) / 360;
        double sinLat = Math.sin(Math.toRadians(lat));
        // The Mercator y coordinate, from 0 at the northern limit to 1 at the southern limit.
        double y = 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
        // The number of tiles along each side at this level.
        int size = 1 << level;
        // The upper clamp keeps longitude 180 in the last column instead of one past it.
        int tileX = (int) Math.min(size - 1, Math.max(0, Math.floor(x * size)));
        int tileY = (int) Math.min(size - 1, Math.max(0, Math.floor(y * size)));
        StringBuilder key = new StringBuilder(level);
        // The x bit counts 1 and the y bit counts 2. For example, level 2 with tileX 3 and tileY 1
        // gives the digits 1 then 3, so the key is "13".
        for (int i = level; i > 0; i--) {
            int mask = 1 << (i - 1);
            int digit = ((tileX & mask) != 0 ? 1 : 0) + ((tileY & mask) != 0 ? 2 : 0);
            key.append(digit);
        }
        return key.toString();
    }

    /**
     * @return the tile of the quadkey cut to the level, null when the quadkey is shorter than the
     * level or not a quadkey
     */
    @Nullable
    public static QuadKey parse(@Nullable String quadKey, int level) {
        // A longer quadkey is cut, so "1302" at level 2 gives "13". Level 0 gives an empty key for
        // the single world tile.
        if (quadKey == null || level < 0 || quadKey.length() < level) {
            return null;
        }
        int tileX = 0;
        int tileY = 0;
        for (int i = 0; i < level; i++) {
            int digit = quadKey.charAt(i) - '0';
            // Any character outside '0'..'3' gives null, but only the first level characters are
            // checked.
            if (digit < 0 || digit > 3) {
                return null;
            }
            // Reverses the interleaving: "13" rebuilds tileX 3 and tileY 1.
            tileX = (tileX << 1) | (digit & 1);
            tileY = (tileY << 1) | (digit >> 1);
        }
        return new QuadKey(quadKey.substring(0, level), tileX, tileY);
    }

    @Nullable
    public static QuadKey parseQuadKey(@Nullable String quadKey, int level) {
        return parse(quadKey, level);
    }

    static double tileToLongitude(int tileX, int level) {
        // Tile column 1 at level 1 gives longitude 0.
        return tileX * 360.0 / (1 << level) - 180;
    }

    static double tileToLatitude(int tileY, int level) {
        // tileY 0 gives n = π, whose atan(sinh) is about 85.0511°, the northern edge of the map.
        double n = Math.PI - 2 * Math.PI * tileY / (1 << level);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
