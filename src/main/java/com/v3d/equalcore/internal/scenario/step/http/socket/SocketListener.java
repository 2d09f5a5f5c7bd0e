/*
 * Callbacks for one HTTP socket task, keyed by its integer id. Four progress steps carry only the
 * id, while the four end outcomes also hand over the task's final KPI part.
 */
package com.v3d.equalcore.internal.scenario.step.http.socket;

import com.v3d.equalcore.internal.kpi.part.EQHttpKpiPart;

/**
 * Life cycle of one HTTP socket task, identified by its task id.
 */
public interface SocketListener {

    void onConnecting(int identifier);

    void onConnected(int identifier);

    void onTransferStarted(int identifier);

    void onTransferred(int identifier);

    void onFinished(int identifier, EQHttpKpiPart finalKpi);

    void onAborted(int identifier, EQHttpKpiPart finalKpi);

    void onFailed(int identifier, EQHttpKpiPart finalKpi);

    void onDropped(int identifier, EQHttpKpiPart finalKpi);
}
