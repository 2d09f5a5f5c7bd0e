/*
 * Holds a named, ordered list of string entries with an optional tag and a flag; getFirstEntry
 * offers the head of the list without failing on an empty one.
 */
package com.v3d.equalcore.internal.report.batch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;

public class TraceRecord {
    @NonNull
    private final String name;
    @NonNull
    private final LinkedList<String> entries;
    @Nullable
    private final String tag;
    private final boolean flagged;

    public TraceRecord(@NonNull String name, @NonNull LinkedList<String> entries, @Nullable String tag, boolean flagged) {
        this.name = name;
        this.entries = entries;
        this.tag = tag;
        this.flagged = flagged;
    }

    @Nullable
    public String getFirstEntry() {
        // LinkedList.getFirst throws on an empty list, so the size check turns that case into a
        // null result.
        if (entries.size() > 0) {
            return entries.getFirst();
        }
        return null;
    }

    @Nullable public String getTag() {
        return tag;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public LinkedList<String> getEntries() {
        return entries;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
