/*
 * Holds an enabled flag, a rank and a list of criteria groups, and indexes the groups by code in a
 * map built once in the constructor. Matching needs another instance with the same flag, rank and
 * list size. It then looks up each of this object's groups by code in the other's map and defers
 * to the group's own matches.
 */
package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Criteria holding a rank and a list of groups
 */
public class RankedCriteria implements Criteria2 {

    /**
     * true if the status is enabled
     */
    private final boolean enabled;

    /**
     * the current rank
     */
    private final int rank;

    /**
     * Entries indexed by their code
     */
    private final HashMap<Integer, CriteriaGroup> byKey;

    /**
     * list of entries
     */
    @NonNull
    private final ArrayList<CriteriaGroup> entries;

    /**
     * Constructor with given fields
     *
     * @param entries may be null, then an empty list is used
     */
    public RankedCriteria(boolean enabled, int rank, @Nullable ArrayList<CriteriaGroup> entries) {
        this.enabled = enabled;
        this.rank = rank;
        this.byKey = new HashMap<Integer, CriteriaGroup>();

        if (entries == null) {
            // A null argument becomes an empty list with an empty map, so getEntries never returns
            // null.
            this.entries = new ArrayList<CriteriaGroup>(0);
        } else {
            this.entries = entries;
            for (CriteriaGroup entry : entries) {
                // A group whose code is already present overwrites the earlier one in the map, so
                // the map can hold fewer entries than the list; for example codes 1, 1, 2 give
                // three list entries but two keys.
                byKey.put(entry.getCode(), entry);
            }
        }
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @NonNull
    public ArrayList<CriteriaGroup> getEntries() {
        return entries;
    }

    @Override
    public boolean matches(final Criteria2 criteria) {

        if (criteria instanceof RankedCriteria) {

            if (this.enabled != ((RankedCriteria) criteria).enabled) {
                return false;
            }

            if (this.rank != ((RankedCriteria) criteria).rank) {
                return false;
            }

            // Only list sizes are compared, so with duplicate codes equal sizes do not imply equal
            // key sets.
            if (this.entries.size() != ((RankedCriteria) criteria).entries.size()) {
                return false;
            }

            for (CriteriaGroup entry : this.entries) {
                int code = entry.getCode();
                if (!(((RankedCriteria) criteria).byKey.containsKey(code))) {
                    return false;
                }
                if (!entry.matches(((RankedCriteria) criteria).byKey.get(code))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
