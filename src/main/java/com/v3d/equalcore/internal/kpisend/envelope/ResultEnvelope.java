package com.v3d.equalcore.internal.kpisend.envelope;

import android.os.Bundle;

import com.v3d.equalcore.internal.kpi.EQKpiInterface;

/**
 * Enveloppe d'un résultat
 */
public class ResultEnvelope extends Envelope{

	/**
	 * Constructeur
	 *
	 * @param p_oResult Le résultat prêt à etre spoollé
	 * @param p_oParams Les paramètres
	 */
	public ResultEnvelope(EQKpiInterface p_oResult, Bundle p_oParams) {
		super(p_oResult,p_oParams);
	}

	/**
	 * Constructeur
	 * 
	 * @param p_oResult L'évenement
	 */
	public ResultEnvelope(EQKpiInterface p_oResult)
	{
		// Keeps the default empty Bundle, so isResult reads false and spooling stays enabled.
		super(p_oResult);
	}

}
