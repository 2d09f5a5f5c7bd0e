/*
 * Stores one video streaming measure as a "video_kpi" row linked to a video part, a network part
 * and an IP address part. The result getters read the video part and shape its values for clients.
 * The initial buffering time defaults to 0, the throughputs are computed from volume and activity
 * time, and the other values pass through as stored, null included. Only the video part can be
 * replaced after construction.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQVideoData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQIpAddressKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQVideoKpiPart;
import com.v3d.equalcore.internal.utils.FormatUtils;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the video streaming measure, stored in the "video_kpi" table.
 */
@DatabaseTable(tableName = "video_kpi")
public class EQVideoKpi extends EQKpiBase implements EQVideoData {

    private static final long serialVersionUID = 1;

    /**
     * Every result getter below dereferences this field.
     */
    @DatabaseField(columnName = "video_video_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQVideoKpiPart mVideoKpiPart = new EQVideoKpiPart();

    @DatabaseField(columnName = "video_network_infos", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQNetworkKpiPart mNetworkInfos = new EQNetworkKpiPart();

    @DatabaseField(columnName = "video_ip_address_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQIpAddressKpiPart mIpAddressKpiPart = new EQIpAddressKpiPart();

    public EQVideoKpi() {
        super(EQService.VIDEO_STREAMING, null);
    }

    public EQVideoKpi(EQServiceMode mode) {
        super(EQService.VIDEO_STREAMING, mode);
    }

    public EQVideoKpiPart getVideoKpiPart() {
        return mVideoKpiPart;
    }

    /**
     * Replaces the part that every result getter reads, so a null value would make those getters
     * throw.
     */
    public void setVideoKpiPart(EQVideoKpiPart value) {
        mVideoKpiPart = value;
    }

    public EQNetworkKpiPart getNetworkInfos() {
        return mNetworkInfos;
    }

    public EQIpAddressKpiPart getIpAddressKpiPart() {
        return mIpAddressKpiPart;
    }

    @Override
    public String toString() {
        // Base fields, then the video, network and IP parts, separated by ';'.
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mVideoKpiPart) + ";"
                + StringUtils2.toStringOrNull(mNetworkInfos) + ";"
                + StringUtils2.toStringOrNull(mIpAddressKpiPart);
    }

    /*
     * The result as the client sees it, read from the video part
     */

    public String getVideoId() {
        return mVideoKpiPart.getVideoId();
    }

    /** @return the end id of the test: 1 success, other values a failure */
    public Integer getTerminationCode() {
        return mVideoKpiPart.getEndId();
    }

    public Long getInitBufferingTime() {
        // A missing initial buffering time reads as 0 rather than null. The rebuffering time and
        // buffering count below stay null when not measured.
        return mVideoKpiPart.getInitBufferingTime() != null ? mVideoKpiPart.getInitBufferingTime() : 0L;
    }

    public Long getRebufferingTime() {
        return mVideoKpiPart.getRebufferingTime();
    }

    public Integer getBufferingCount() {
        return mVideoKpiPart.getBufferingCount();
    }

    /** @return the quality at the end of the video */
    public Integer getVideoQuality() {
        return mVideoKpiPart.getQualityEnd();
    }

    /** @return the best throughput while buffering, in kbit/s */
    public Double getThroughputMaxBuffering() {
        // Passes the largest buffering volume and its activity time to
        // FormatUtils.computeBitrateDouble, which derives the rate. Handling of zero or null
        // inputs is decided there.
        return FormatUtils.computeBitrateDouble(mVideoKpiPart.getVolumeMaxBuffering(), mVideoKpiPart.getActivityTimeMaxBuffering());
    }

    /** @return the best throughput while playing, in kbit/s */
    public Double getThroughputMaxReproduction() {
        // Same computation, using the volume and activity time measured during playback.
        return FormatUtils.computeBitrateDouble(mVideoKpiPart.getVolumeMaxReproduction(), mVideoKpiPart.getActivityTimeMaxReproduction());
    }
}
