/*
 * Keeps three separate lists of Custom entries for a ticket configuration, exposed as int, double
 * and string customs. The lists are handed out by reference, so callers read and change the same
 * objects the instance holds.
 */
package com.v3d.equalcore.internal.configuration.server.model.ticket;

import androidx.annotation.NonNull;

import com.v3d.android.library.ticket.configuration.Custom;

import java.util.ArrayList;
import java.util.List;

public class Customs {

    @NonNull
    private final List<Custom> mCustomInts;

    @NonNull
    private final List<Custom> mCustomDoubles;

    @NonNull
    private final List<Custom> mCustomStrings;

    /**
     * Starts with three empty ArrayLists, which can be modified, so callers can add entries
     * through the lists the getters return.
     */
    public Customs() {
        this(new ArrayList<Custom>(), new ArrayList<Custom>(), new ArrayList<Custom>());
    }

    /**
     * Customs doubles
     * @return The customs doubles
     */
    @NonNull
    public List<Custom> getCustomDoubles() {
        return mCustomDoubles;
    }

    /**
     * Customs ints
     * @return The customs ints
     */
    @NonNull
    public List<Custom> getCustomInts() {
        return mCustomInts;
    }

    /**
     * Customs strings
     * @return The customs strings
     */
    @NonNull
    public List<Custom> getCustomStrings() {
        return mCustomStrings;
    }

    /**
     * Stores the given lists by reference without copying them, in the order ints, doubles,
     * strings. Later changes made by the caller show up through the getters.
     */
    public Customs(@NonNull List<Custom> pCustomInts, @NonNull List<Custom> pCustomDoubles, @NonNull List<Custom> pCustomStrings) {
        mCustomInts = pCustomInts;
        mCustomDoubles = pCustomDoubles;
        mCustomStrings = pCustomStrings;
    }
}
