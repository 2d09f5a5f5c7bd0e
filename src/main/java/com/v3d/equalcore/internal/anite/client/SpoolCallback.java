/*
 * Asks the KPI spooler to send pending KPIs and logs the outcome; each of the four result
 * callbacks only writes a verbose log line.
 */
package com.v3d.equalcore.internal.anite.client;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.spooler.KpiSpooler;
import com.v3d.equalcore.internal.spooler.SpoolSendResultListener;

class SpoolCallback implements SpoolSendResultListener {

    @NonNull
    private final KpiSpooler spooler;

    SpoolCallback(@NonNull KpiSpooler spooler) {
        this.spooler = spooler;
    }

    /**
     * Passes itself as the result listener, so the outcome reaches the callbacks below.
     * AniteClientHandler calls this after a successful shooter request.
     */
    void spool() {
        spooler.sendKpis(this, true);
    }

    @Override
    public void onNoDataToSend() {
        EQLog.v("V3D-EQ-MANAGER", "No data to spool");
    }

    @Override
    public void onSuccess() {
        EQLog.v("V3D-EQ-MANAGER", "All data has been spooled");
    }

    @Override
    public void onTechnicalError(EQTechnicalException ex) {
        EQLog.v("V3D-EQ-MANAGER", "Failed to spool data " + ex.getCodeError());
    }

    @Override
    public void onFunctionalError(EQFunctionalException ex) {
        EQLog.v("V3D-EQ-MANAGER", "Failed to spool data " + ex.getCodeError());
    }
}
