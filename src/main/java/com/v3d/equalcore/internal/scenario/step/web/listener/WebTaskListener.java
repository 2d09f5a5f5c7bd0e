/*
 * Receives a web test's progress as an int state with raw data, and its end as a web KPI part.
 */
package com.v3d.equalcore.internal.scenario.step.web.listener;

import com.v3d.equalcore.internal.kpi.part.EQWebKpiPart;
import com.v3d.equalcore.internal.kpi.rawdata.EQWebRawData;

/**
 * Progress and end of a web test run in a given WebView.
 */
public interface WebTaskListener {

    void onEndTest(EQWebKpiPart pKpiResult);

    void onProgressStep(int pState, EQWebRawData pRawData);
}
