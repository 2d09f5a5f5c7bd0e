/*
 * A marker type used as the key of cube maps; it declares no members.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

public interface EQLatLngBounds {
}
