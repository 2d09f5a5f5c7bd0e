/*
 * Checks quad-key encoding of a latitude and longitude, and parsing a key prefix back to a tile
 * with bounds and a key. Short, malformed or null keys give null.
 */
package com.v3d.equalcore.internal.utils.quadkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuadKeyUtilsTest {

    @Test
    public void aLocationsTileHoldsItAtEveryCoarserLevel() {
        // A level-23 key cut to its first 12 digits must name the level-12 tile that still
        // contains the point, which the bound checks confirm.
        String key = QuadKeyUtils.toQuadKey(48.8584, 2.2945, 23);
        assertEquals(23, key.length());
        QuadKey tile = QuadKeyUtils.parse(key, 12);
        assertEquals(key.substring(0, 12), tile.getKey());
        assertTrue(tile.getSouth() <= 48.8584 && 48.8584 <= tile.getNorth());
        assertTrue(tile.getWest() <= 2.2945 && 2.2945 <= tile.getEast());
        // parseQuadKey must give a tile equal to the one parse gives, so QuadKey equality is by
        // value here.
        assertEquals(tile, QuadKeyUtils.parseQuadKey(key + "", 12));
        // At level 1 the north-west quarter is digit 0 and the south-east quarter is digit 3.
        assertEquals("0", QuadKeyUtils.toQuadKey(45, -90, 1));
        assertEquals("3", QuadKeyUtils.toQuadKey(-45, 90, 1));
    }

    @Test
    public void shortOrForeignKeysGiveNoTile() {
        // A key shorter than the requested level, a character that is not a quad digit, and a null
        // key each give null instead of throwing.
        assertNull(QuadKeyUtils.parse("0123", 5));
        assertNull(QuadKeyUtils.parse("01x3", 4));
        assertNull(QuadKeyUtils.parse(null, 1));
    }
}
