/*
 * Holds one SIM slot's open network-state session: the snapshot that opened it, the latest
 * snapshot, the last radio seen and the last radio under coverage. When the session ends, these
 * are turned into a netstat KPI. The service changes the session through update and the two radio
 * setters, and reads the last seen net state to detect a change.
 */
package com.v3d.equalcore.internal.services.netstat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.kpi.base.EQNetstatKpi;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQNetstatKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;

/**
 * Tracks the network connectivity state of one SIM slot until the next network state change.
 */
class NetworkConnectivitySession {
	// Campaign id mCampaignId
	private final int mCampaignId;
	// Event time stamp
	private final long mTimestamp;

	// First location. Used for time estimation and as back-up for computation
	@NonNull
	private EQSnapshotKpi mInitLocation;
	// Last location updated when action triggered.
	@NonNull
	private EQSnapshotKpi mLastUpdatedLocation;

	/**
	 * Radio of the most recent valid location. Incoming net states are compared with it to detect
	 * a change, and it becomes the KPI's start radio.
	 */
	@NonNull
	private EQRadioKpiPart mLastLocationSeen;

	/**
	 * Null until a radio under coverage is seen; it carries over to the next session when this one
	 * closes.
	 */
	@Nullable
	private EQRadioKpiPart mLastLocationUnderCoverage;



    /**
     * The timestamp, opening snapshot and latest snapshot all come from location, and the
     * timestamp later becomes the KPI's session id.
     */
    NetworkConnectivitySession(int campaignId, @NonNull EQSnapshotKpi location, @Nullable EQRadioKpiPart lastLocationUnderCoverage, @NonNull EQRadioKpiPart lastLocationSeen) {
		this.mCampaignId = campaignId;
		this.mTimestamp = location.getTimeStamp();
		this.mInitLocation = location;
		this.mLastUpdatedLocation = location;
		this.mLastLocationUnderCoverage = lastLocationUnderCoverage;
		this.mLastLocationSeen = lastLocationSeen;
	}

	// Generate the netstat KPI ending this session
	EQNetstatKpi generateKpi(@NonNull EQSnapshotKpi location) {

		// Session time is in seconds from the opening timestamp: a session opened at 10000 ms and
		// ended at 75500 ms gives 65500 / 1000 = 65. The second value is the end time in whole
		// seconds, 75.
		EQNetstatKpiPart netstatPart = new EQNetstatKpiPart(
				(int)(location.getTimeStamp() - this.mTimestamp) / 1000,
				(int) (location.getTimeStamp() / 1000),
				mLastLocationUnderCoverage
		);

		EQNetstatKpi endSession = new EQNetstatKpi(EQServiceMode.SLM, netstatPart);
		endSession.setSessionId(mTimestamp);
		endSession.setCampaignId(mCampaignId);
		endSession.setSimInfos(mInitLocation.getSimInfo());
		endSession.setTechnologyStart(mInitLocation.getTechnologyInfo());
		endSession.setTechnologyEnd(location.getTechnologyInfo());
		endSession.setBatteryInfoStart(mInitLocation.getBatteryInfo());
		endSession.setBatteryInfoEnd(location.getBatteryInfo());

		// assign beginning location with the last location seen
		endSession.setRadioInfoStart(mLastLocationSeen);
		// The end radio, like the end technology, battery and Wi-Fi, comes from the closing
		// snapshot passed in.
		endSession.setRadioInfoEnd(location.getRadioInfo());

		endSession.setWifiInfoStart(mInitLocation.getWiFiInfo());
		endSession.setWifiInfoEnd(location.getWiFiInfo());

		return endSession;
	}

	@NonNull
	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	EQRadioKpiPart getLastLocationSeen() {
		return mLastLocationSeen;
	}

	@Nullable
	EQRadioKpiPart getLastLocationUnderCoverage() {
		return mLastLocationUnderCoverage;
	}

	@NonNull
	EQSnapshotKpi getLastUpdatedLocation() {
		return mLastUpdatedLocation;
	}

	@NonNull
	EQSimKpiPart getSimInformation() {
		return mInitLocation.getSimInfo();
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	@Override
	public String toString() {
		return "NetworkConnectivitySession{" +
				"mCampaignId=" + mCampaignId +
				", mTimestamp=" + mTimestamp +
				", mInitLocation=" + mInitLocation +
				", mLastUpdatedLocation=" + mLastUpdatedLocation +
				", mLastLocationSeen=" + mLastLocationSeen +
				", mLastLocationUnderCoverage=" + mLastLocationUnderCoverage +
				'}';
	}

	/**
	 * Only replaces the latest snapshot. SessionFinalizer ends the session with it when no newer
	 * event arrives.
	 */
	public void update(@NonNull EQSnapshotKpi location) {
		this.mLastUpdatedLocation = location;
	}

	synchronized void updateLastLocationSeen(@NonNull EQRadioKpiPart location) {
		this.mLastLocationSeen = location;
	}

	synchronized void updateLastLocationUnderCoverage(EQRadioKpiPart location) {
		this.mLastLocationUnderCoverage = location;
	}
}
