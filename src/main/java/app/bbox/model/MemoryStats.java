/*
 * Holds the gateway's total and free memory as two final longs; no used-memory figure is derived
 * here.
 */
package app.bbox.model;

import androidx.annotation.NonNull;

public class MemoryStats implements BboxModel {

    public final long total;
    public final long free;

    public MemoryStats(long total, long free) {
        this.total = total;
        this.free = free;
    }

    @NonNull
    @Override
    public String toString() {
        return "BboxMemory{" +
                "mTotal=" + total +
                ", mFree=" + free +
                '}';
    }
}
