package com.v3d.equalcore.internal.comlink;

import com.v3d.equalcore.internal.kpi.base.EQComlinkKpi;

import java.util.ArrayList;

/**
 * Holder for an array list of comlink KPIs.
 */
class KpiListHolder {
	
	private ArrayList<EQComlinkKpi> kpis;
	
	/**
	 * Starts with an empty list, so a holder that never gets setKpis still yields an empty list
	 * rather than null.
	 */
	KpiListHolder() {
		kpis = new ArrayList<EQComlinkKpi>();
	}
	
	/**
	 * Return all the kpis
	 * @return All KPIs
	 */
	ArrayList<EQComlinkKpi> getKpis() {
		return kpis;
	}
	
	/**
	 * Set the kpis
	 * @param p_oKpis The KPIs
	 */
	void setKpis(ArrayList<EQComlinkKpi> p_oKpis) {
		kpis = p_oKpis;
	}
}
