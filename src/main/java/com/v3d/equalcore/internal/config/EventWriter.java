/*
 * Saves one marker event; callers must handle write failures.
 */
package com.v3d.equalcore.internal.config;

import com.v3d.equalcore.internal.MarkerInterface;

import java.io.IOException;

public interface EventWriter {
    void write(MarkerInterface event) throws IOException;
}
