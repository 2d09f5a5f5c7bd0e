package com.v3d.equalcore.internal.scenario.step.engine.transition;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * A transition of a step, by id, taken when its filters match.
 */
public class Transition {

    private final int count;
    @NonNull
    private final List<TransitionFilter> entries;

    public Transition(int count, @NonNull List<TransitionFilter> entries) {
        this.count = count;
        this.entries = entries;
    }

    public int getCount() {
        return count;
    }

    @NonNull
    public List<TransitionFilter> getEntries() {
        return entries;
    }
}
