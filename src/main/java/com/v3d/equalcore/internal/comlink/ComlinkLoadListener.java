/*
 * Callbacks that receive the outcome of a comlink load on the handler's looper thread.
 */
package com.v3d.equalcore.internal.comlink;

import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.base.EQComlinkKpi;

import java.util.ArrayList;

/**
 * Listener interface for callback events from ComlinkLoader
 */
public interface ComlinkLoadListener {
	
	/**
	 * Receives an empty list when the server answers HTTP 304.
	 */
	void onLoaded(ArrayList<EQComlinkKpi> messages);
	void onError(EQTechnicalException p_oException);
}
