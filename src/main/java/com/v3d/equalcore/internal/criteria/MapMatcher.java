package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;

import java.util.HashMap;
import java.util.Map;

/**
 * Compares criteria maps entry by entry: every entry of the left map must have a matching entry in the right map.
 */
abstract class MapMatcher implements Criteria2 {
    /**
     * One-way check: keys only in right are ignored, so {a} against {a,b} matches but {a,b}
     * against {a} does not. An empty left matches any right.
     */
    boolean matchMaps(@NonNull HashMap<String, CellSnapshot> left, @NonNull HashMap<String, CellSnapshot> right) {
        for (Map.Entry<String, CellSnapshot> entry : left.entrySet()) {
            String key = entry.getKey();
            CellSnapshot item = right.get(key);
            // A key mapped to null in right counts the same as a missing key.
            if (item == null) {
                return false;
            }
            if (!entry.getValue().matches(item)) {
                return false;
            }
        }
        return true;
    }
}
