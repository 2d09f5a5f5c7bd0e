/*
 * Returns the largest value in a list of integers, or null when the list is empty.
 */
package com.v3d.equalcore.internal.usermetrics.bearer.select;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;

public class MaxValueSelector {

    /**
     * For [3, 9, 4] this returns 9, and for an empty list it returns null. The size check here and
     * the empty check in findMax both handle the empty case.
     */
    @Nullable
    public Integer selectMax(@NonNull ArrayList<Integer> allSessionCumulatedVolumes) {
        if (allSessionCumulatedVolumes.size() >= 1) {
            return findMax(allSessionCumulatedVolumes);
        }

        return null;
    }

    @Nullable
    Integer findMax(@NonNull ArrayList<Integer> allSessionCumulatedVolumes) {
        if (allSessionCumulatedVolumes.isEmpty()) {
            return null;
        } else {
            return Collections.max(allSessionCumulatedVolumes);
        }
    }
}
