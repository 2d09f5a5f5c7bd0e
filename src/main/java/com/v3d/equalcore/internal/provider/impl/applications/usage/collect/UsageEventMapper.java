/*
 * Declares how a usage event is built from a SQLCipher cursor; implementations must return a
 * non-null event.
 */
package com.v3d.equalcore.internal.provider.impl.applications.usage.collect;

import net.sqlcipher.Cursor;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.applications.usage.collect.event.UsageEvent;

/**
 * Turns a stored usage event row into a {@link UsageEvent}
 */
public interface UsageEventMapper {

    @NonNull
    UsageEvent createFromCursor(@NonNull Cursor cursor);
}
