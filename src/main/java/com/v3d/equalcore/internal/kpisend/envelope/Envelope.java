package com.v3d.equalcore.internal.kpisend.envelope;

import android.os.Bundle;

public abstract class Envelope {
	
	/**
	 * The two-argument constructor replaces this default, so params is null if a null Bundle is
	 * passed there.
	 */
	private Bundle params = new Bundle();
	private Object kpi;

	/**
	 * Constructeur
	 * 
	 * @param p_objEvent
	 *            L'évenement associé
	 * @param p_oBundle
	 *            Le bundle associé
	 */
	public Envelope(Object p_objEvent,Bundle p_oBundle)
	{
		// Sets the KPI first. The given Bundle then replaces the default one by reference and is
		// not copied.
		this(p_objEvent);
		params = p_oBundle;
	}

	/**
	 * Constructeur
	 * 
	 * @param p_objEvent
	 *            L'évenement associé
	 */
	public Envelope(Object p_objEvent)
	{
		kpi = p_objEvent;
	}

	/**
	 * Retourne les paramètres
	 * 
	 * @return Les paramètres
	 */
	public Bundle getParams()
	{
		return params;
	}

	/**
	 * Retourne l'objet KPI/EVENT
	 * 
	 * @return L'objet KPI/EVENT associé
	 */
	public Object getKpi()
	{
		return kpi;
	}

	@Override
	public String toString()
	{
		return "Object = "+kpi+"; Bundle params = "+params;
	}
}
