/*
 * Holds one snapshot of gateway state gathered from several APIs, along with the failures met
 * while gathering it. Builder fields are set one at a time, and build() turns them into a
 * BboxSnapshot stamped with the current wall-clock time. Device info is the only required part:
 * without it build() returns null, while every other part may stay null. The failure map comes
 * from the parent builder's mMapOfFailedAPIs.
 */
package app.bbox.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import a.a.a.a.a.a.c.c0.devices.AllDevicesInformation;
import a.a.a.a.a.a.c.c0.snapshot.StatsSnapshot;
import a.a.a.a.a.a.c.c0.wanstats.WanIpStats;

import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;
import com.v3d.android.library.gateway.model.abstracts.GatewayData;

import java.util.Map;

public class BboxSnapshot implements GatewayData {

    /**
     * When built through Builder, this is System.currentTimeMillis() at build time, not the time
     * any API answered.
     */
    public final long timestamp;

    @NonNull
    public final DeviceInfo bboxInfo;
    @Nullable
    public final MemoryStats memory;
    @Nullable
    public final DnsStats dnsStats;
    @Nullable
    public final WanIpInfo wanIpInfo;
    @Nullable
    public final WanIpStats wanIpStats;
    @Nullable
    public final WanXdslStats wanXdslStats;
    @Nullable
    public final XdslInfo xdslInfo;
    @Nullable
    public final CpuStats cpu;
    @Nullable
    public final StatsSnapshot downstream;
    @Nullable
    public final StatsSnapshot upstream;
    @Nullable
    public final AllDevicesInformation connectedDevices;

    /**
     * Keyed by the API that failed, with the exception recorded for it; it may be empty but is
     * marked non-null.
     */
    @NonNull
    public final Map<GatewayAPI, Exception> failedApis;

    /**
     * Every argument is stored as given, with no checks or copies, so the failure map is the same
     * object the builder held.
     */
    public BboxSnapshot(long timestamp, @NonNull DeviceInfo bboxInfo,
                        @Nullable MemoryStats memory,
                        @Nullable DnsStats dnsStats,
                        @Nullable WanIpInfo wanIpInfo,
                        @Nullable WanIpStats wanIpStats,
                        @Nullable WanXdslStats wanXdslStats,
                        @Nullable XdslInfo xdslInfo,
                        @Nullable CpuStats cpu,
                        @Nullable StatsSnapshot downstream,
                        @Nullable StatsSnapshot upstream,
                        @Nullable AllDevicesInformation connectedDevices,
                        @NonNull Map<GatewayAPI, Exception> failedApis) {

        this.timestamp = timestamp;
        this.bboxInfo = bboxInfo;
        this.memory = memory;
        this.dnsStats = dnsStats;
        this.wanIpInfo = wanIpInfo;
        this.wanIpStats = wanIpStats;
        this.wanXdslStats = wanXdslStats;
        this.xdslInfo = xdslInfo;
        this.cpu = cpu;
        this.downstream = downstream;
        this.upstream = upstream;
        this.connectedDevices = connectedDevices;
        this.failedApis = failedApis;
    }

    @Override
    public String toString() {
        // Nested parts print through their own toString, and absent parts print as null.
        return "Bbox{" +
                "mTimestamp=" + timestamp +
                ", mBboxInfo=" + bboxInfo +
                ", mBboxMemory=" + memory +
                ", mBboxDnsStats=" + dnsStats +
                ", mBboxWanIpInfo=" + wanIpInfo +
                ", mBboxWanIpStats=" + wanIpStats +
                ", mBboxWanXdslStats=" + wanXdslStats +
                ", mBboxXdslInfo=" + xdslInfo +
                ", mBboxCpu=" + cpu +
                ", mBboxDownstream=" + downstream +
                ", mBboxUpstream=" + upstream +
                ", mBboxAllConnectedDeviceInformation=" + connectedDevices +
                ", mMapOfFailedAPIs=" + failedApis +
                '}';
    }

    /**
     * All fields are public and nullable, so each part can be filled independently and in any
     * order before build() is called.
     */
    public static class Builder extends GatewayData.Builder {

        @Nullable
        public DeviceInfo bboxInfo;
        @Nullable
        public MemoryStats memory;
        @Nullable
        public DnsStats dnsStats;
        @Nullable
        public WanIpInfo wanIpInfo;
        @Nullable
        public WanXdslStats wanXdslStats;
        @Nullable
        public WanIpStats wanIpStats;
        @Nullable
        public XdslInfo xdslInfo;
        @Nullable
        public CpuStats cpu;
        @Nullable
        public StatsSnapshot downstream;
        @Nullable
        public StatsSnapshot upstream;
        @Nullable
        public AllDevicesInformation connectedDevices;

        // Without the device info no snapshot is built
        @Nullable
        @Override
        public Object build() {
            // The timestamp is taken here, so calling build() twice gives two snapshots with
            // different times but the same part objects and failure map; the result is typed
            // Object and needs a cast.
            return bboxInfo != null ?
                    new BboxSnapshot(System.currentTimeMillis(),
                            bboxInfo, memory, dnsStats, wanIpInfo, wanIpStats, wanXdslStats,
                            xdslInfo, cpu, downstream, upstream, connectedDevices,
                            this.mMapOfFailedAPIs) :
                    null;
        }
    }
}
