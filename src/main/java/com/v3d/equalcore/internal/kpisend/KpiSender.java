package com.v3d.equalcore.internal.kpisend;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;

/**
 * Kpi Sender
 */
public class KpiSender {
	
	/**
	 * Post a KPI with its parameters
	 * @param p_oKpi The KPI
	 * @param p_oParams Parameters associated
	 * @param p_oKernel The manager registry
	 */
	public void send(@NonNull EQKpiInterface p_oKpi, @NonNull Bundle p_oParams, @NonNull ManagerRegistry p_oKernel) {

		// The dispatcher always spools this envelope, unless isSpoolerEnabled is false, and saves
		// it only when p_oParams sets isResult.
		ResultEnvelope lResultEnvelope = new ResultEnvelope(p_oKpi, p_oParams);
		KpiDispatcher.postEnvelope(lResultEnvelope, p_oKernel);
	}
}
