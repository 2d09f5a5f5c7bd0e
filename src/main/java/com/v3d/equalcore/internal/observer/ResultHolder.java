/*
 * Pairs a kernel configuration with an integer rank, both fixed at construction; nothing here
 * orders or compares holders by rank.
 */
package com.v3d.equalcore.internal.observer;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.config.KernelConfiguration;

/**
 * Pairs a configuration source with its rank
 */
public class ResultHolder {

    @NonNull
    private final KernelConfiguration source;

    private final int rank;


    /**
     * Source is annotated non-null but not checked at runtime.
     */
    public ResultHolder(int rank, @NonNull KernelConfiguration source) {
        this.rank = rank;
        this.source = source;
    }

    @NonNull
    public KernelConfiguration getSource() {
        return source;
    }

    public int getRank() {
        return rank;
    }
}
