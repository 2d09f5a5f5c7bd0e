package com.v3d.equalcore.internal.marker;

/**
 * Empty marker interface.
 */
public interface Marker {
}
