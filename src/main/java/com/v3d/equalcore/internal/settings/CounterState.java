package com.v3d.equalcore.internal.settings;

/**
 * This class keep current state of a counter
 */
public class CounterState {

    /**
     * true if active
     */
    private final boolean active;

    /**
     * the first value
     */
    private final int first;

    /**
     * the second value
     */
    private final int second;

    /**
     * Construct state with given values
     */
    public CounterState(boolean active, int first, int second) {
        this.active = active;
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    /**
     * @return true if active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @param other the state to compare with
     * @return true if both states hold the same values
     */
    public boolean isSameAs(CounterState other) {
        // Two states are the same only when active, first and second are all equal. other must not
        // be null.
        return
                active == other.isActive() &&
                        first == other.first &&
                        second == other.second
                ;
    }
}
