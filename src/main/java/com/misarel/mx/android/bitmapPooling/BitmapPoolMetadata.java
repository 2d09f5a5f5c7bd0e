/*
 * Immutable snapshot of a bitmap pool's memory totals and per-instance metadata. It is built only
 * from within its package and rendered as multi-line text for logging.
 */
package com.misarel.mx.android.bitmapPooling;

import androidx.annotation.NonNull;

import com.misarel.mx.java.ImmutableList;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.MemoryUnit;
import com.misarel.mx.java.debugUtil.ToStringBuilder;

import java.util.Collection;

public final class BitmapPoolMetadata {
    /**
     * Sizes are held in bytes and turned into a readable unit only when printed.
     */
    public final long AllocatedMemoryInBytes;
    public final long UtilizedMemoryInBytes;
    public final ImmutableList<PooledBitmapMetadata> PooledInstanceMetadata;

    BitmapPoolMetadata(long allocatedMemoryInBytes, long utilizedMemoryInBytes, Collection<PooledBitmapMetadata> pooledBitmapMetadata) {
        AllocatedMemoryInBytes = allocatedMemoryInBytes;
        UtilizedMemoryInBytes = utilizedMemoryInBytes;
        this.PooledInstanceMetadata = ImmutableList.fromIterable(pooledBitmapMetadata);
    }

    @Override
    @NonNull
    public String toString() {
        // Properties are separated by tabs. Below a leading newline, each pooled-instance entry
        // sits on its own line, indented by two tabs and a dash.
        return new ToStringBuilder()
            .setRepresentedClass(BitmapPoolMetadata.class)
            .makeMultiLine()
            .overridePropertyLineSeparator("\t")
            .appendProperty("(total alloc. size)", MemoryUnit.bytesToStandardString(AllocatedMemoryInBytes))
            .appendProperty("(total util. size)", MemoryUnit.bytesToStandardString(UtilizedMemoryInBytes))
            .appendProperty("PooledInstanceMetadata", "\n" + IterableOps.toMultiLineString(
                PooledInstanceMetadata, e-> ("\t\t- " + e)))
            .toString();
    }
}
