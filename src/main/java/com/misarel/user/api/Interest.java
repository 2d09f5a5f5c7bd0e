/*
 * Read accessors for one interest category, plus a setActive that returns the interest so calls
 * can be chained.
 */
package com.misarel.user.api;

import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;

/**
 * One interest category; its index is the bit it takes in the profile's packed interests.
 */
public interface Interest {
    String getKey();

    String getText();

    MultiMediaFile getIcon();

    Integer getIndex();

    boolean isActive();

    Interest setActive(boolean state);
}
