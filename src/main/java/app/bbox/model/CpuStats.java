/*
 * Holds CPU counters from the gateway as boxed longs, so an absent counter can stay null; total
 * and idle are marked non-null while the other five are optional.
 */
package app.bbox.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CpuStats implements BboxModel {

    @NonNull
    public final Long total;
    @Nullable
    public final Long user;
    @Nullable
    public final Long nice;
    @Nullable
    public final Long system;
    @Nullable
    public final Long io;
    @NonNull
    public final Long idle;
    @Nullable
    public final Long irq;

    /**
     * Arguments are stored without checks, so the NonNull marks on total and idle are annotations
     * only and are not enforced here.
     */
    public CpuStats(
            @NonNull Long total, @Nullable Long user, @Nullable Long nice,
            @Nullable Long system, @Nullable Long io, @NonNull Long idle,
            @Nullable Long irq) {

        this.total = total;
        this.user = user;
        this.nice = nice;
        this.system = system;
        this.io = io;
        this.idle = idle;
        this.irq = irq;
    }

    @NonNull
    @Override
    public String toString() {
        return "BboxCpu{" +
                "mTotal=" + total +
                ", mUser=" + user +
                ", mNice=" + nice +
                ", mSystem=" + system +
                ", mIO=" + io +
                ", mIdle=" + idle +
                ", mIRQ=" + irq +
                '}';
    }
}
