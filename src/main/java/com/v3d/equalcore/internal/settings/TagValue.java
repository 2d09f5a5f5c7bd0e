package com.v3d.equalcore.internal.settings;

import androidx.annotation.Nullable;

/**
 * This represent a tag value as either valid or invalid with a content tag
 */
public class TagValue {

    /**
     * if true, then the tag is valid
     */
    private final boolean valid;

    /**
     * tag value
     */
    @Nullable
    private final String tag;

    /**
     * Constructor
     * @param valid true .. for valid tag
     * @param tag can be null
     */
    public TagValue(boolean valid, @Nullable String tag) {
        // A valid flag and a null tag may be combined. Nothing here ties one to the other.
        this.valid = valid;
        this.tag = tag;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public boolean isValid() {
        return valid;
    }
    /**
     * Default constructor
     */
    public TagValue() {
        // Same state as TagValue(false, null): invalid, with no tag.
        this.valid = false;
        this.tag = null;
    }
}
