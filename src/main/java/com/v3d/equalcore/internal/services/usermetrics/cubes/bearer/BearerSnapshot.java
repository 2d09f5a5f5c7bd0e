package com.v3d.equalcore.internal.services.usermetrics.cubes.bearer;

import com.v3d.equalcore.internal.cube.CubeEvent;

/**
 * This class is used to store snapshot of mobile bearer events are stored :
 * <ul>
 * <li> Timestamp </li>
 * <li> Generation of cellular network </li>
 * </ul>
 */

public class BearerSnapshot implements CubeEvent {

    private int generation;
    private final long timestamp;


    /**
     * The timestamp is in milliseconds, because DateDimensions feeds it to
     * Calendar.setTimeInMillis.
     */
    public BearerSnapshot(long timestamp, int generation) {
        this.timestamp = timestamp;
        this.generation = generation;
    }


    public int getGeneration() {
        return generation;
    }

    /**
     * Package-private, so only classes in this package, such as DateDimensions, can read it.
     */
    long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Produces the form "[ Timestamp: t, RadioBearer generation value: g ]".
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        sb.append("Timestamp: ");
        sb.append(timestamp);

        sb.append(", ");
        sb.append("RadioBearer generation value: ");
        sb.append(generation);
        sb.append(" ]");

        return sb.toString();
    }
}
