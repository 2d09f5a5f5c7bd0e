package com.v3d.equalcore.internal.settings.keys;

import androidx.annotation.NonNull;

/**
 * This is the key used to uniquely identify one counter
 */
public class CounterKey {

    /**
     * Name of the counter
     */
    @NonNull
    private final String name;

    /**
     * x part of the counter key
     */
    private final int x;

    /**
     * y part of the counter key
     */
    private final int y;

    /**
     * Constructor of CounterKey
     * @param name of the counter
     * @param x the x part
     * @param y the y part
     */
    public CounterKey(@NonNull String name, int x, int y) {
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getY() {
        return y;
    }

    /**
     * Simple match method
     * @param you the key to compare with
     * @return true if name, x and y are the same
     */
    public boolean matches(CounterKey you) {
        // Matches only when name, x and y are all equal. The name is compared with equals, so
        // distinct but equal strings match. you must not be null.
        return
                name.equals(you.getName()) &&
                    x == you.getX() &&
                        y == you.getY()
                ;
    }

}
