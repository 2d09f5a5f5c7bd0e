package com.v3d.equalcore.internal.scenario.video;

import android.net.TrafficStats;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.EQRawDataBase;
import com.v3d.equalcore.internal.kpi.part.EQPercentile;
import com.v3d.equalcore.internal.kpi.part.EQVideoKpiPart;
import com.v3d.equalcore.internal.kpi.rawdata.EQVideoRawData;
import com.v3d.equalcore.internal.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoKpiAggregator {


    //Timestamps of the session phases
    private long sessionStart;
    private long sessionEnd;
    private long serviceAccessStart;
    private long serviceAccessEnd;
    private long reproductionStart;
    private long reproductionEnd;
    private long activityEnd;
    private long activityStart;
    private long segmentStart;
    private long elapsedTime;

    //Initialize volume values
    private long volumeStart = TrafficStats.UNSUPPORTED;
    private long volumeEnd = TrafficStats.UNSUPPORTED;

    //Incremented while reproduction has started
    private int count = 0;

    //Store data values
    private List<EQVideoRawData> videoRawDataList = new ArrayList<>();

    //Store percentile values for each measure
    private EQPercentile reproductionPercentile = new EQPercentile();
    private EQPercentile bufferingPercentile = new EQPercentile();

    //Store all raw data
    private List<EQRawDataBase> rawDataList = new ArrayList<>();

    /**
     * Compute video KPI
     * @param eqVideoKpiPart the video KPI to complete
     * @return  the video KPI part completed
     */
    public EQVideoKpiPart computeKpi(EQVideoKpiPart eqVideoKpiPart){

        Long initBufferingTime = 0L;
        long sumActivityTime = 0L;
        long sumReBufferingTime = 0L;
        long sumVolume = 0L;
        long sumVolumeBuffering = 0L;

        int countBuffering = 0;

        // Lets loop on raw data and calculate data from them
        for (int i = 0; i < videoRawDataList.size(); i++){

            EQVideoRawData data = videoRawDataList.get(i);

            // Is it the first raw data buffering until playing
            if (i == 0){
                if (data.isBuffering()){
                    //This is the initial buffering time
                    initBufferingTime = data.getDuration();
                    sumVolumeBuffering += data.getBytesTransfered();
                }
                else{
                    //The first raw data is expected to be a buffering one
                    EQLog.e("V3D-EQ-VIDEO-SSM", "First raw data is not buffering. Weird Oo");
                }
            }
            else{
                // Only buffering after the first entry counts as rebuffering, so the initial
                // buffering is never in countBuffering or sumReBufferingTime.
                if (data.isBuffering()){
                    countBuffering++;
                    sumReBufferingTime+= data.getDuration();
                    sumVolumeBuffering += data.getBytesTransfered();
                }
                else{
                    sumActivityTime += data.getDuration();
                    sumVolume += data.getBytesTransfered();
                }
            }
        }

        eqVideoKpiPart.setBufferingCount(countBuffering);
        eqVideoKpiPart.setInitBufferingTime(initBufferingTime);
        // Total buffering time is the initial plus all rebuffering, e.g. 800 + 1200 = 2000 ms.
        eqVideoKpiPart.setActivityTimeBuffering(initBufferingTime+sumReBufferingTime);
        eqVideoKpiPart.setRebufferingTime(sumReBufferingTime);
        eqVideoKpiPart.setVolumeBuffering(sumVolumeBuffering);
        eqVideoKpiPart.setActivityTimeReproduction(sumActivityTime);
        eqVideoKpiPart.setVolumeReproduction(sumVolume);

        int countRttBuffering = 0;
        int rttBufferingAverage = 0;
        int countReproductionData = 0;
        int countBufferingData = 0;
        int rttReproductionAverage = 0;
        long minRttReproduction = 0L;
        int countRttReproduction = 0;
        long minRttBuffering = 0L;
        long minVolumeReproduction = 0L;
        long maxVolumeReproduction = 0L;
        long minTimeReproduction = 0L;
        long maxTimeReproduction = 0L;
        long maxRttReproduction = 0L;
        long minVolumeBuffering = 0L;
        long maxVolumeBuffering = 0L;
        long minTimeBuffering = 0L;
        long maxTimeBuffering = 0L;
        long maxRttBuffering = 0L;
        double maxThroughputReproduction = 0.0;
        double maxThroughputBuffering = 0.0;
        double minThroughputReproduction = 0.0;
        double minThroughputBuffering = 0.0;

        Iterator<EQRawDataBase> iterator = rawDataList.iterator();
        while (iterator.hasNext()){

            // rawDataList must hold only EQVideoRawData. Any other EQRawDataBase added through
            // addRawData fails this cast.
            EQVideoRawData data = (EQVideoRawData) iterator.next();

            if (data.isBuffering()){
                countBufferingData++;
                //Get the rtt buffering max
                if (maxRttBuffering == 0 || data.getLatency() > 0 && maxRttBuffering < data.getLatency())
                    maxRttBuffering = data.getLatency();

                //Get the rtt buffering min
                if (minRttBuffering == 0 || data.getLatency() > 0 && minRttBuffering > data.getLatency())
                    minRttBuffering = data.getLatency();


                //Create rttBufferingAverage if latency is correct
                if (data.getLatency() != -1){
                    //Increment counting of correct buffering rtt
                    countRttBuffering++;
                    //Add rtt to compute average later
                    rttBufferingAverage += data.getLatency();
                }

                //Get the throughput buffering max
                if (maxThroughputBuffering == 0 || data.getThroughput() > 0 && maxThroughputBuffering < data.getThroughput()){
                    // Time and volume come from the sample with the highest throughput, not the
                    // longest or largest one.
                    maxThroughputBuffering = data.getThroughput();
                    maxTimeBuffering = data.getDuration();
                    maxVolumeBuffering = data.getBytesTransfered();
                }

                //Get the throughput buffering min
                if (minThroughputBuffering == 0 || data.getThroughput() > 0 && minThroughputBuffering > data.getThroughput()){
                    minThroughputBuffering = data.getThroughput();
                    minTimeBuffering = data.getDuration();
                    minVolumeBuffering = data.getBytesTransfered();
                }
            }
            else{
                countReproductionData++;
                //Get the rtt reproduction min
                if (minRttReproduction == 0 || data.getLatency() > 0 && minRttReproduction > data.getLatency() )
                    minRttReproduction = data.getLatency();

                // Get the rtt Reproduction max
                if (maxRttReproduction == 0 ||  data.getLatency() > 0 && maxRttReproduction < data.getLatency())
                    maxRttReproduction = data.getLatency();

                //Create rttReproductionAverage if latency is correct
                if (data.getLatency() != -1){
                    //Increment counting of correct reproduction rtt
                    countRttReproduction++;
                    //Add rtt to compute average later
                    rttReproductionAverage += data.getLatency();
                }

                //Get the throughput reproduction max
                if (maxThroughputReproduction == 0 || data.getThroughput() > 0 &&  maxThroughputReproduction < data.getThroughput()){
                    maxThroughputReproduction = data.getThroughput();
                    maxTimeReproduction = data.getDuration();
                    maxVolumeReproduction = data.getBytesTransfered();
                }

                //Get the throughput reproduction min
                if (minThroughputReproduction == 0 || data.getThroughput() > 0 && minThroughputReproduction > data.getThroughput()){
                    minThroughputReproduction = data.getThroughput();
                    minTimeReproduction = data.getDuration();
                    minVolumeReproduction = data.getBytesTransfered();
                }
            }
        }

        //Compute RTT average
        if (countRttBuffering > 0)
            eqVideoKpiPart.setRttAverageBuffering((long)(rttBufferingAverage / countRttBuffering));

        if (countRttReproduction > 0)
            eqVideoKpiPart.setRttAverageReproduction((long)(rttReproductionAverage / countRttReproduction));

        // Min/max reproduction values are only reported with at least three samples
        if (countReproductionData >= 3){
            //Complete KPI with reproduction data
            eqVideoKpiPart.setRttMaxReproduction(maxRttReproduction);
            eqVideoKpiPart.setRttMinReproduction(minRttReproduction);
            eqVideoKpiPart.setActivityTimeMaxReproduction(maxTimeReproduction);
            eqVideoKpiPart.setActivityTimeMinReproduction(minTimeReproduction);
            eqVideoKpiPart.setVolumeMaxReproduction(maxVolumeReproduction);
            eqVideoKpiPart.setVolumeMinReproduction(minVolumeReproduction);
        }

        // Min/max buffering values are only reported with at least three samples
        if (countBufferingData >=3 ){
            //Complete KPI with buffering data
            eqVideoKpiPart.setRttMaxBuffering(maxRttBuffering);
            eqVideoKpiPart.setRttMinBuffering(minRttBuffering);
            eqVideoKpiPart.setActivityTimeMaxBuffering(maxTimeBuffering);
            eqVideoKpiPart.setActivityTimeMinBuffering(minTimeBuffering);
            eqVideoKpiPart.setVolumeMaxBuffering(maxVolumeBuffering);
            eqVideoKpiPart.setVolumeMinBuffering(minVolumeBuffering);
        }


        // Service access time
        if (serviceAccessStart > 0 && serviceAccessEnd > 0) {
            eqVideoKpiPart.setServiceAccessTime(serviceAccessEnd - serviceAccessStart);
        }
        if (serviceAccessEnd > 0 && sessionEnd > 0) {
            // Service accessed and session ended: reset the reproduction time
            eqVideoKpiPart.setReproductionTime(null);
        }
        if (reproductionEnd > 0 && reproductionStart > 0) {
            // Complete, calculation possible
            eqVideoKpiPart.setReproductionTime(reproductionEnd - reproductionStart - sumReBufferingTime);
        } else if (reproductionStart > 0 && sessionEnd > 0) {
            // Ended before but after reproductionStart, calculation possible
            eqVideoKpiPart.setReproductionTime(sessionEnd - reproductionStart - sumReBufferingTime);
        }

        if (reproductionEnd > 0 && sessionEnd > 0) {
            // Ended after reproduction end, calculation possible
            eqVideoKpiPart.setTiredownTime(sessionEnd - reproductionEnd);
        }
        if (activityStart > 0 && activityEnd > 0){
            eqVideoKpiPart.setActivityTime(activityStart - activityEnd);
        }
        eqVideoKpiPart.setVolume(getVolume());

        eqVideoKpiPart.setSessionTime(sessionEnd - sessionStart);

        eqVideoKpiPart.setPercentileBuffering(bufferingPercentile);
        eqVideoKpiPart.setPercentileReproduction(reproductionPercentile);

        return eqVideoKpiPart;

    }

    // GETTER METHODS
    public long getActivityEnd() {
        return activityEnd;
    }

    public long getActivityStart() {
        return activityStart;
    }

    //SETTER METHODS

    /**
     * Set the end of the service access, only once
     * @param time time in ms
     */
    public void markServiceAccessEnd(long time) {
        // Only the first call takes effect. Later calls are ignored until the field is 0 again.
        if (serviceAccessEnd == 0)
            serviceAccessEnd = time;
    }

    public void setReproductionStart(long field)
    {
        reproductionStart = field;
    }
    public void setServiceAccessStart(long field)
    {
        serviceAccessStart = field;
    }

    /**
     * Save elapsed time
     */
    public void stopTiming() {
        // Is timing started
        if (segmentStart != 0) {
            elapsedTime += System.currentTimeMillis() - segmentStart;
            segmentStart = 0;
        }
    }

    public void setSessionStart(long field) {
        sessionStart = field;
    }

    public void setReproductionEnd(long field) {
        reproductionEnd = field;
    }

    public void setActivityStart(long time){
        // Only the first start is kept.
        if (this.activityStart == 0)
            activityStart = time;
    }

    public void setVolumeEnd(int uid) {
        // Try the per-UID counter first
        long downloadedBytes = DeviceUtils.getUidDownloadBytes(uid);
        if (downloadedBytes != TrafficStats.UNSUPPORTED) {
            volumeEnd = downloadedBytes;
        } else if ((downloadedBytes = TrafficStats.getTotalRxBytes()) != TrafficStats.UNSUPPORTED) {
            // Calculated from total bytes
            volumeEnd = downloadedBytes;
        }
    }

    public EQPercentile getBufferingPercentile() {
        return bufferingPercentile;
    }

    public EQPercentile getReproductionPercentile() {
        return reproductionPercentile;
    }

    public long getVolume() {
        // The counters are cumulative, so the difference is the bytes received in between, e.g.
        // 4500 - 1000 = 3500. Otherwise the result is 0, never negative.
        if (volumeStart < volumeEnd) {
            return volumeEnd - volumeStart;
        }
        return 0;
    }

    public void setVolumeStart(int uid) {
        // Try the per-UID counter first
        long downloadedBytes = DeviceUtils.getUidDownloadBytes(uid);
        if (downloadedBytes != TrafficStats.UNSUPPORTED) {
            volumeStart = downloadedBytes;
        } else if ((downloadedBytes = TrafficStats.getTotalRxBytes()) != TrafficStats.UNSUPPORTED) {
            // Calculated from total bytes
            volumeStart = downloadedBytes;
        }
    }

    public void setSessionEnd(long field) {
        sessionEnd = field;
    }

    public void setSegmentStart(long field) {
        segmentStart = field;
    }

    public void setActivityEnd(long field) {
        activityEnd = field;
    }

    /**
     * Add raw data
     * @param eqRawDataBase the raw data to store
     */
    public void addRawData(EQRawDataBase eqRawDataBase){

        // Entries are kept in arrival order, and duplicates are kept.
        rawDataList.add(eqRawDataBase);
    }

    /**
     * Increment the counter once reproduction has started
     */
    public void incrementCount() {
        // Calls before reproduction has started are not counted.
        if (reproductionStart > 0)
        {
            count++;
        }
    }

    /**
     * Add a new video raw data
     * @param eqVideoRawData the new video raw data
     */
    public void addVideoRawData(EQVideoRawData eqVideoRawData){

        // Only add it if it is not already in the list
        if (!videoRawDataList.contains(eqVideoRawData))
            videoRawDataList.add(eqVideoRawData);
    }

    public void onEvent(int event) {
        // Events are not handled here
    }
}
