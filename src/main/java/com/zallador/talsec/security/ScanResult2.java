/*
 * Holds three pass flags from one scan, where true means passed, plus a duration that stays null
 * until set after timing. hasMissingFlag is true if any flag is false. isThreat looks at only the
 * first flag, or at the first two, depending on a string comparison.
 */
package com.zallador.talsec.security;

public class ScanResult2 {
    public Long duration = null;
    public final boolean primaryFlag;
    public final boolean secondaryFlag;
    public final boolean tertiaryFlag;

    public ScanResult2(boolean primaryFlag, boolean secondaryFlag, boolean tertiaryFlag) {
        this.primaryFlag = primaryFlag;
        this.secondaryFlag = secondaryFlag;
        this.tertiaryFlag = tertiaryFlag;
    }

    public void setDuration(long duration) {
        this.duration = Long.valueOf(duration);
    }

    public boolean isThreat() {
        return StringDecoder.decode("").contains(StringDecoder.xorDecode(StringDecoder.hexToBytes(""))) ? (this.primaryFlag && this.secondaryFlag) ? false : true : !this.primaryFlag;
    }

    public boolean hasMissingFlag() {
        return !this.primaryFlag || !this.secondaryFlag || !this.tertiaryFlag;
    }

    public Long getDuration() {
        return this.duration;
    }
}
