package com.v3d.equalcore.internal.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;

/**
 * Keep a primary endpoint URL and an optional fallback URL
 */
public class UrlPair {
    /**
     * primary URL
     */
    @NonNull
    private final URL primaryUrl;

    @Nullable
    private final URL fallbackUrl;

    /**
     * Constructor
     * @param primary primary URL
     * @param fallback fallback URL
     */
    public UrlPair(@NonNull URL primary, @Nullable URL fallback) {
        // Both URLs are stored as given, with no check against null.
        this.primaryUrl = primary;
        this.fallbackUrl = fallback;
    }

    /**
     * May be null when no fallback was given, so callers must check it before use.
     */
    @Nullable
    public URL getFallbackUrl() {
        return fallbackUrl;
    }

    @NonNull
    public URL getPrimaryUrl() {
        return primaryUrl;
    }
}
