/*
 * Holds local and remote FEC, CRC and HEC error counters of the xDSL line as final longs.
 */
package app.bbox.model;

import androidx.annotation.NonNull;

public class WanXdslStats implements BboxModel {

    public final long localFec;
    public final long remoteFec;
    public final long localCrc;
    public final long remoteCrc;
    public final long localHec;
    public final long remoteHec;

    /**
     * Counts arrive as ints and are widened to the long fields; arguments alternate local then
     * remote for FEC, CRC and HEC in that order.
     */
    public WanXdslStats(int localFec, int remoteFec, int localCrc, int remoteCrc, int localHec, int remoteHec) {
        this.localFec = localFec;
        this.remoteFec = remoteFec;
        this.localCrc = localCrc;
        this.remoteCrc = remoteCrc;
        this.localHec = localHec;
        this.remoteHec = remoteHec;
    }

    @NonNull
    @Override
    public String toString() {
        return "BboxWanXdslStats{" +
                "mLocalFEC=" + localFec +
                ", mRemoteFEC=" + remoteFec +
                ", mLocalCRC=" + localCrc +
                ", mRemoteCRC=" + remoteCrc +
                ", mLocalHEC=" + localHec +
                ", mRemoteHEC=" + remoteHec +
                '}';
    }
}
