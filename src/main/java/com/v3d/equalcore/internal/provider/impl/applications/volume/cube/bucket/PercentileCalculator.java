/*
 * Tests whether a throughput falls in a given class; the download and upload checks share one
 * bound rule and differ only in their first bound.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket;

/**
 * Sorts a throughput (kbps) into one of ten classes whose bounds double from one class to the
 * next: download from 64 kbps, upload from 32 kbps. The last class has no upper bound.
 */
public class PercentileCalculator {

    private static final double FIRST_DOWNLOAD_BOUND = 64D;

    private static final double FIRST_UPLOAD_BOUND = 32D;

    public boolean isDownloadInPercentile(int percentile, double throughput) {
        return isInPercentile(percentile, throughput, FIRST_DOWNLOAD_BOUND);
    }

    public boolean isUploadInPercentile(int percentile, double throughput) {
        return isInPercentile(percentile, throughput, FIRST_UPLOAD_BOUND);
    }

    private static boolean isInPercentile(int percentile, double throughput, double firstBound) {
        // Class p covers [first·2^(p-1), first·2^p), so download class 3 runs from 256 to 512
        // kbps; class 0 has no lower bound and download class 9 starts at 16384; NaN fits no
        // class.
        final double lower = percentile == 0 ? Double.NEGATIVE_INFINITY : firstBound * Math.pow(2, percentile - 1);
        final double upper = percentile == 9 ? Double.POSITIVE_INFINITY : firstBound * Math.pow(2, percentile);
        return throughput >= lower && throughput < upper;
    }
}
