/*
 * Holds one reading of xDSL line parameters: modulation, sync count and, for each direction,
 * interleave delay, noise, ginp, power, bitrate and attenuation, all final.
 */
package app.bbox.model;

import androidx.annotation.NonNull;

public class XdslInfo implements BboxModel {

    /**
     * modulation has no nullability mark and is stored exactly as passed.
     */
    public final String modulation;
    public final int syncCount;
    public final int upInterleaveDelay;
    public final int downInterleaveDelay;
    public final int upNoise;
    public final int downNoise;
    public final int upGinp;
    public final int downGinp;
    public final int upPower;
    public final int downPower;
    public final int upBitrate;
    public final int downBitrate;
    public final int upAttenuation;
    public final int downAttenuation;

    /**
     * Arguments run all downstream values first, then all upstream ones, each as interleave delay,
     * noise, ginp, power, bitrate, attenuation, while the fields are declared up before down;
     * since every value is an int, passing up and down the wrong way round still compiles.
     */
    public XdslInfo(String modulation, int syncCount, int downInterleaveDelay, int downNoise,
                    int downGinp, int downPower, int downBitrate, int downAttenuation,
                    int upInterleaveDelay, int upNoise, int upGinp, int upPower,
                    int upBitrate, int upAttenuation) {
        this.modulation = modulation;
        this.syncCount = syncCount;
        this.upInterleaveDelay = upInterleaveDelay;
        this.downInterleaveDelay = downInterleaveDelay;
        this.upNoise = upNoise;
        this.downNoise = downNoise;
        this.upGinp = upGinp;
        this.downGinp = downGinp;
        this.upPower = upPower;
        this.downPower = downPower;
        this.upBitrate = upBitrate;
        this.downBitrate = downBitrate;
        this.upAttenuation = upAttenuation;
        this.downAttenuation = downAttenuation;
    }

    @NonNull
    @Override
    public String toString() {
        // Output follows the constructor's down-then-up order, not the field declaration order.
        return "BboxXdslInfo{" +
                "mModulation='" + modulation + '\'' +
                ", mSyncCount=" + syncCount +
                ", mDownInterleaveDelay=" + downInterleaveDelay +
                ", mDownNoise=" + downNoise +
                ", mDownGinp=" + downGinp +
                ", mDownPower=" + downPower +
                ", mDownBitrate=" + downBitrate +
                ", mDownAttenuation=" + downAttenuation +
                ", mUpInterleaveDelay=" + upInterleaveDelay +
                ", mUpNoise=" + upNoise +
                ", mUpGinp=" + upGinp +
                ", mUpPower=" + upPower +
                ", mUpBitrate=" + upBitrate +
                ", mUpAttenuation=" + upAttenuation +
                '}';
    }
}
