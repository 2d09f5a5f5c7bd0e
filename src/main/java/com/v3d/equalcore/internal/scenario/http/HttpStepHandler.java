/*
 * Android Handler base through which the socket runner reports to the executor: postResult queues
 * onResult on this handler's looper.
 */
package com.v3d.equalcore.internal.scenario.http;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.part.EQHttpKpiPart;
import com.v3d.equalcore.internal.kpi.rawdata.EQHttpRawData;

public abstract class HttpStepHandler extends Handler {

    public HttpStepHandler(@NonNull Looper looper) {
        super(looper);
    }

    public abstract void onResult(int state, int percentage, EQHttpRawData data);

    public abstract void onKpiPart(EQHttpKpiPart data);

    // Delivers the result on this handler's looper
    public void postResult(final int state, final int percentage, final EQHttpRawData data) {
        post(() -> dispatchResult(state, percentage, data));
    }

    private void dispatchResult(int state, int percentage, EQHttpRawData data) {
        onResult(state, percentage, data);
    }

    /**
     * There is no post here, so onKpiPart runs at once on whichever thread calls this.
     */
    public void postKpiPart(final EQHttpKpiPart data) {
        onKpiPart(data);
    }
}
