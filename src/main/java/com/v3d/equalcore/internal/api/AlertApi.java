package com.v3d.equalcore.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.alerting.alert.EQAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQApplicationVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQBatteryAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQCellularVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQNoCoverageAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQOutgoingCallDurationAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQRoamingVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQWiFiVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;

import java.util.ArrayList;
import java.util.List;

/**
 * Define Alert Api in EQInternal SDK layer  
 * 
 */
public interface AlertApi extends Api {

	/**
	 * Provide the alert list.
	 * @return the list of alert.
	 */
	@NonNull
	List<AbstractAlert> getAlerts();

    /**
     * Initialize an EQApplicationVolumeAlert.
     * 
     * @return the EQApplicationVolumeAlert
     */
    @NonNull
    EQApplicationVolumeAlert prepareApplicationVolumeAlert();

    /**
     * Provide the application volume alert detected given its id.
     *
     * @param alertId Alert identifier.
     *
     * @return the application volume alert; null if not exist.
     */
    @Nullable
    EQApplicationVolumeAlert getApplicationVolumeAlert(long alertId);

    /**
     * Provide the list of detected application volume alerts. This list can be empty.
     * 
     * @return the list of detected application volume alerts.
     */
    @NonNull
    ArrayList<? extends EQApplicationVolumeAlert> getApplicationVolumeAlerts();

    /**
     * Initialize an EQBatteryAlert.
     * 
     * @return the EQBatteryAlert
     */
    @NonNull
    EQBatteryAlert prepareBatteryAlert();

    /**
     * Provide the battery alert detected given its id.
     *
     * @param alertId Alert identifier.
     *
     * @return the battery alert; null if not exist.
     */
    @Nullable
    EQBatteryAlert getBatteryAlert(long alertId);

    /**
     * Provide the list of detected battery alert. This list can be empty.
     * 
     * @return the list of detected battery alert.
     */
    @NonNull
    ArrayList<? extends EQBatteryAlert> getBatteryAlerts();

    /**
     * Initialize an WiFiVolume Alert.
     * 
     * @return the WiFiVolume Alert
     */
    @NonNull
    EQWiFiVolumeAlert prepareWifiVolumeAlert();

    /**
     * Provide the WiFiVolume Alert detected given its id.
     *
     * @param alertId Alert identifier.
     *
     * @return the WiFiVolume Alert; null if not exist.
     */
    @Nullable
    EQWiFiVolumeAlert getWifiVolumeAlert(long alertId);

    /**
     * Provide the WiFiVolume Alert instance list
     * 
     * @return WiFiVolume Alert instance list
     */
    @NonNull
    ArrayList<? extends EQWiFiVolumeAlert> getWifiVolumeAlerts();

    /**
     * Initialize an CellularVolume Alert.
     * 
     * @return the CellularVolume Alert
     */
    @NonNull
    EQCellularVolumeAlert prepareCellularVolumeAlert();

    /**
     * Provide the CellularVolume Alert detected given its id.
     *
     * @param alertId Alert identifier.
     *
     * @return the CellularVolume Alert; null if not exist.
     */
    @Nullable
    EQCellularVolumeAlert getCellularVolumeAlert(long alertId);

    /**
     * Provide the CellularVolume Alert instance list
     * 
     * @return CellularVolume Alert instance list
     */
    @NonNull
    ArrayList<? extends EQCellularVolumeAlert> getCellularVolumeAlerts();

    /**
     * Initialize an NoCoverage Alert.
     * 
     * @return the NoCoverage Alert
     */
    @NonNull
    EQNoCoverageAlert prepareNoCoverageAlert();

    /**
     * Provide the NoCoverage Alert detected given its id.
     *
     * @param alertId Alert identifier.
     *
     * @return the NoCoverage Alert; null if not exist.
     */
    @Nullable
    EQNoCoverageAlert getNoCoverageAlert(long alertId);

    /**
     * Provide the NoCoverage Alert instance list
     * 
     * @return NoCoverage Alert instance list
     */
    @NonNull
    ArrayList<? extends EQNoCoverageAlert> getNoCoverageAlerts();

    /**
     * Initialize an RoamingVolume Alert.
     * 
     * @return the RoamingVolume Alert
     */
    @NonNull
    EQRoamingVolumeAlert prepareRoamingVolumeAlert();

    /**
     * Provide the RoamingVolume Alert detected given its id.
     *
     * @param alertId Alert identifier.
     *
     * @return the RoamingVolume Alert; null if not exist.
     */
    @Nullable
    EQRoamingVolumeAlert getRoamingVolumeAlert(long alertId);

    /**
     * Provide the RoamingVolume Alert instance list
     * 
     * @return RoamingVolume Alert instance list
     */
    @NonNull
    ArrayList<? extends EQRoamingVolumeAlert> getRoamingVolumeAlerts();

    /**
     * Initialize an OutgoingCallDuration Alert.
     * 
     * @return the OutgoingCallDuration Alert
     */
    @NonNull
    EQOutgoingCallDurationAlert prepareOutgoingCallDurationAlert();

    /**
     * Provide the OutgoingCallDuration Alert detected given its id.
     *
     * @param alertId Alert identifier.
     *
     * @return the OutgoingCallDuration Alert; null if not exist.
     */
    @Nullable
    EQOutgoingCallDurationAlert getOutgoingCallDurationAlert(long alertId);

    /**
     * Provide the OutgoingCallDuration Alert instance list
     * 
     * @return OutgoingCallDuration Alert instance list
     */
    @NonNull
    ArrayList<? extends EQOutgoingCallDurationAlert> getOutgoingCallDurationAlerts();

   /**
     * Reset the alerts.
     * 
     */
    void resetAlerts();

    /**
     * Delete alert
     * 
     * @param alert Alert to delete
     */
    void removeAlert(@NonNull EQAlert alert);

    /**
     * Create or update the alert
     * 
     * @param alert Alert to create or update
     */
    void createOrUpdateAlert(@NonNull EQAlert alert);

    /**
     * Check if alert is active 
     * @param alertId id of alert to check
     * @return true if alert is active
     */
    boolean isAlertActive(long alertId);

    /**
     * Check if alert exist
     * @param alertId the alert id to check.
     * @return true, if exist.
     */
    boolean hasAlert(long alertId);

    /**
     * Delete the alert by its id.
     * @param id the alert id to delete.
     * @return true if alert is delete
     */
    boolean deleteAlert(long id);

}
