package com.v3d.equalcore.external.manager.alerting.alert;

import android.os.Parcelable;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.alerting.rule.EQAlertRule;
import com.v3d.equalcore.external.manager.alerting.rule.EQAlertRuleBase;
import com.v3d.equalcore.external.manager.alerting.rule.EQApplicationRule;
import com.v3d.equalcore.external.manager.alerting.rule.EQPeriodRule;
import com.v3d.equalcore.external.manager.alerting.rule.EQShowNotificationRule;
import com.v3d.equalcore.external.manager.alerting.rule.EQUseHistoricalDataRule;
import com.v3d.equalcore.internal.alerting.engine.rule.SimRule;

import java.util.List;

/**
 * This object defines an alert and its rules
 */
public interface EQAlert extends Parcelable {

    /**
     * Get the identifier of the alert
     *
     * @return Alert id
     */
    long getId();

    /**
     * Get the creation date of the alert
     *
     * @return Creation date as epoch
     */

    long getCreationDate();

    /**
     * Set the creation date of the alert.
     *
     * @param timeStamp Creation date as epoch
     */
    void setCreationDate(long timeStamp);


    /**
     * get the last time of the alert
     *
     * @return the last time of the alert as timestamp
     */
    long getLastTriggeredDate();

    /**
     * Get the service of the alert
     *
     * @return The service
     */
    EQService getService();

    /**
     * Indicate if we can show a notification to the user
     *
     * @return Show notification if triggered
     */
    boolean canShowNotification();


    /**
     * Get the completion rules of the alert
     *
     * @return List of rules
     */
    List<EQAlertRuleBase> getRules();


    /**
     * Get the amount of data threshold rule
     *
     * @return Amount of data threshold rule
     */
    EQAlertRule getAlertRule();

    /**
     * Get the period rule
     *
     * @return Period rule
     */
    EQPeriodRule getPeriodRule();

    /**
     * Get the application rule
     *
     * @return Application rule
     */
    EQApplicationRule getApplicationRule();

    /**
     * Get the show notification rule
     *
     * @return Show notification rule
     */
    EQShowNotificationRule getShowNotificationRule();

    /**
     * Get the use historical data rule
     *
     * @return Use historical data rule
     */
    EQUseHistoricalDataRule getUseHistoricalDataRule();

    /**
     * get the SimRule
     *
     * @return the SimRule
     */
    SimRule getSimRule();


    /**
     * Get the current completion of the alert
     *
     * @return current completion
     */
    double getCompletion();
}
