/*
 * Compares two maps from event id to CellSnapshot, with CellSnapshot.matches deciding each pair of
 * snapshots. matches hands the two maps to sameEntries, which checks their sizes first and then
 * looks up each key of this map in the other one.
 */
package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Criterion holding one snapshot per event id. It matches another one that holds
 * matching snapshots for exactly the same ids.
 */
public class EventMapCriterion implements Criteria2 {
    @NonNull
    private HashMap<Integer, CellSnapshot> entriesById = new HashMap<>();

    public EventMapCriterion(@NonNull HashMap<Integer, CellSnapshot> entriesById) {
        // The map is kept by reference, so later changes by the caller show up in getEntry and
        // matches.
        this.entriesById = entriesById;
    }

    @Nullable
    public CellSnapshot getEntry(int eventId) {
        return entriesById.get(eventId);
    }


    @Override
    public boolean matches(Criteria2 criteria) {

        if(criteria instanceof EventMapCriterion) {
            return sameEntries(entriesById, ((EventMapCriterion) criteria).entriesById);
        }

        return false;
    }

    private boolean sameEntries(@NonNull HashMap<Integer, CellSnapshot> thisEntries, @NonNull HashMap<Integer, CellSnapshot> thatEntries) {
        // Same size?
        if (thisEntries.size() != thatEntries.size())
            return false;

        // With equal sizes, finding every key of this map in the other proves both key sets are
        // the same; for example {1,2} against {1,3} fails when key 2 is looked up.
        Iterator<Map.Entry<Integer, CellSnapshot>> iterator = thisEntries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, CellSnapshot> thisEntry = iterator.next();

            CellSnapshot thatSnapshot = thatEntries.get(thisEntry.getKey());
            // A null result means the key is absent from the other map or mapped to null there;
            // both cases count as a mismatch.
            if (thatSnapshot == null)
                return false;
            if(!thisEntry.getValue().matches(thatSnapshot))
                return false;
        }

        return true;
    }

    @Override
    public boolean isActive() {
        // Reported as active whatever the map holds, including when it is empty.
        return true;
    }
}
