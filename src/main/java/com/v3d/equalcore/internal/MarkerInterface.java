/*
 * Declares an empty interface; implementing it adds no methods.
 */
package com.v3d.equalcore.internal;

public interface MarkerInterface {
}
