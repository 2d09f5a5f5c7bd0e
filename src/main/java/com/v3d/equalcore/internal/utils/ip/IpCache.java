/*
 * Holds one shared IpModel behind the instance lock so several callers can update, read and reset
 * it. Fresh results are folded in with merge, readers get an independent copy, and hasCachedData
 * tells whether the wanted fields are already present.
 */
package com.v3d.equalcore.internal.utils.ip;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.enums.EQIpProtocol;

import java.util.Arrays;

public class IpCache {

	@NonNull
	private final IpModel model = new IpModel();

	/**
	 * A null ISP or address in the new model keeps the cached value, so a partial result cannot
	 * erase an earlier one.
	 */
	public synchronized void merge(@NonNull IpModel newModel) {
		String ispCandidate = newModel.getInternetServiceProvider();
		if (ispCandidate != null && !ispCandidate.equals(model.getInternetServiceProvider())) {
			model.setInternetServiceProvider(ispCandidate);
		}
		String publicIpCandidate = newModel.getPublicIpAddress();
		if (publicIpCandidate != null && !publicIpCandidate.equals(model.getPublicIpAddress())) {
			model.setPublicIpAddress(publicIpCandidate);
		}
		EQIpProtocol protocolCandidate = newModel.getPublicProtocolIpAddress();
		// The protocol has no null case and is taken whenever it differs, even when the new value
		// is UNKNOWN.
		if (protocolCandidate != model.getPublicProtocolIpAddress()) {
			model.setPublicProtocolIpAddress(protocolCandidate);
		}
	}

	@NonNull
	public synchronized IpModel copy() {
		return new IpModel(model);
	}

	public synchronized void clear() {
		EQLog.i("IpTaskRunner", "Will clear cache " + Arrays.toString(Thread.currentThread().getStackTrace()));
		model.clear();
	}

	/**
	 * A field that is not required counts as present, so with both flags false the result is
	 * always true.
	 */
	public synchronized boolean hasCachedData(boolean isIspRequired, boolean isPublicIpRequired) {
		return (!isIspRequired || model.getInternetServiceProvider() != null) &&
				(!isPublicIpRequired || model.getPublicIpAddress() != null);
	}
}
