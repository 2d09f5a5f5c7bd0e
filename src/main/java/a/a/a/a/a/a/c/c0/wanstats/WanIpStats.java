/*
 * Pairs an rx and a tx IpStats in one model object. toString nests both objects' own strings.
 */
package a.a.a.a.a.a.c.c0.wanstats;

import androidx.annotation.NonNull;

import app.bbox.model.BboxModel;

public class WanIpStats implements BboxModel {

	@NonNull
	public final IpStats mRx;
	@NonNull
	public final IpStats mTx;

	public WanIpStats(@NonNull IpStats rx, @NonNull IpStats tx) {
		this.mRx = rx;
		this.mTx = tx;
	}

	@NonNull
	@Override
	public String toString() {
		return "BboxWanIpStats{" +
				"mRx=" + mRx +
				", mTx=" + mTx +
				'}';
	}

}
