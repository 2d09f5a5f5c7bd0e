package com.v3d.equalcore.internal.kpisend.envelope;

/**
 * Copie d'une enveloppe, qui partage son KPI et ses paramètres.
 */
public class EnvelopeCopy extends Envelope{

	/**
	 * Shares the original's KPI and Bundle objects, so changes to either show through both
	 * envelopes.
	 */
	public EnvelopeCopy(Envelope p_oEnvelope) {
		super(p_oEnvelope.getKpi(), p_oEnvelope.getParams());
	}
}
