/*
 * Holds a list of Element2 items together with five integer attributes and decides whether two
 * groups are equivalent. matches compares level, rank and slot, then the element lists, where each
 * element here must match some element in the other group. code and depth are only exposed through
 * getters and play no part in matching.
 */
package com.v3d.equalcore.internal.scenario.criteria.group;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;

import java.util.ArrayList;

public class CriteriaGroup {

    private final int code;

    private final int depth;

    private final int rank;

    private final int level;

    private final int slot;

    @NonNull
    private final ArrayList<Element2> elements;

    public CriteriaGroup(int code, int level, int rank, int slot, int depth, @Nullable ArrayList<Element2> elements) {
        this.code = code;
        this.level = level;
        this.rank = rank;
        this.slot = slot;
        this.depth = depth;

        // A null list becomes an empty one, so getElements and matches never see null.
        if(elements == null) {
            this.elements = new ArrayList<>(0);
        }
        else {
            this.elements = elements;
        }
    }

    @NonNull
    public ArrayList<Element2> getElements() {
        return elements;
    }

    public int getCode() {
        return code;
    }

    public int getDepth() {
        return depth;
    }

    public int getRank() {
        return rank;
    }

    public int getLevel() {
        return level;
    }

    public int getSlot() {
        return slot;
    }

    public boolean matches(CriteriaGroup that) {
        // Cheap field and size checks run first, so the nested element scan only happens when they
        // agree.
        if(this.level != that.level ||
                this.rank != that.rank ||
                this.slot != that.slot ||
                this.elements.size() != that.elements.size()) {
            return false;
        }

        // Equal sizes are required but elements are not paired one to one: {A, A} against {A, B}
        // passes, since both A elements find the same A in the other list.
        for(Element2 thisElement : this.elements) {
            boolean found = false;
            // The inner loop does not stop at the first match and always scans the whole other
            // list.
            for(Element2 thatElement : that.elements) {
                if(thisElement.matches(thatElement)) {
                    found = true;
                }
            }
            if(!found) {
                return false;
            }
        }
        return true;
    }
}
