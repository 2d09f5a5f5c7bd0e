/*
 * Package-private SMS session callbacks: a start signal and two result calls that differ only in
 * location handling.
 */
package com.v3d.equalcore.internal.scenario.sms;

import com.v3d.equalcore.internal.kpi.base.EQSmsKpi;

/**
 * Start and result of an SMS sending session.
 */
interface SmsListener {

    void onSendStarted();

    /** The session's KPI, to be sent with the step's GPS setting. */
    void onResult(EQSmsKpi kpi);

    /** The session's KPI, to be sent without location. */
    void onResultWithoutGps(EQSmsKpi kpi);
}
