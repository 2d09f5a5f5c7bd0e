/*
 * Holds minimum, maximum and average DNS response times as plain ints; unlike the other models
 * here its fields are not final, and as primitives they can never be null.
 */
package app.bbox.model;

import androidx.annotation.NonNull;

public class DnsStats implements BboxModel {

    public int minResponseTime;
    public int maxResponseTime;
    public int averageResponseTime;

    public DnsStats(int minResponseTime, int maxResponseTime, int averageResponseTime) {
        this.minResponseTime = minResponseTime;
        this.maxResponseTime = maxResponseTime;
        this.averageResponseTime = averageResponseTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "BboxDnsStats{" +
                "mMinResponseTime=" + minResponseTime +
                ", mMaxResponseTime=" + maxResponseTime +
                ", mAverageResponseTime=" + averageResponseTime +
                '}';
    }
}
