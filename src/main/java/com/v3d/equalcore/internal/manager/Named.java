/*
 * Marks a type that can give a name, used in manager log messages.
 */
package com.v3d.equalcore.internal.manager;

public interface Named {
    String getName();
}
