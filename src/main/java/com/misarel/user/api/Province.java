/*
 * A read-only view of a region: its key for lookups, its display text and its icon.
 */
package com.misarel.user.api;

import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;

/**
 * A region of the user's country, as the backend lists it.
 */
public interface Province {
    String getKey();

    String getText();

    MultiMediaFile getIcon();
}
