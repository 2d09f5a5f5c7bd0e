/*
 * Time spent on each technology, 2G to 5G and NC, with a total, all in milliseconds.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

public interface EQCoverageResults {
    long get2GDurationInMilliseconds();

    long get3GDurationInMilliseconds();

    long get4GDurationInMilliseconds();

    long get5GDurationInMilliseconds();

    long getNCGDurationInMilliseconds();

    long getTotalDurationInMilliseconds();
}
