package com.v3d.equalcore.internal.scenario.step.engine.transition;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * One filter of a transition: a type, its values, an optional operator and whether it is
 * reversed.
 */
public class TransitionFilter {

    @NonNull
    private final String name;
    @NonNull
    private final List<String> entries;
    @Nullable
    private final String tag;
    private final boolean flagged;

    public TransitionFilter(@NonNull String name, @NonNull List<String> entries, @Nullable String tag, boolean flagged) {
        this.name = name;
        this.entries = entries;
        this.tag = tag;
        this.flagged = flagged;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public List<String> getEntries() {
        return entries;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
