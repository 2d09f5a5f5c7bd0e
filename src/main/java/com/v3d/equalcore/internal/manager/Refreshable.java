/*
 * Contract for objects that can be asked to refresh themselves.
 */
package com.v3d.equalcore.internal.manager;

public interface Refreshable {
    void refresh();
}
