/*
 * Marker for stored events; Dimension and Value subclasses read row lists from it.
 */
package com.v3d.equalcore.internal.cube;

public interface CubeEvent {
}
