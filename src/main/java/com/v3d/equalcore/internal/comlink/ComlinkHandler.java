/*
 * Carries the outcome of a comlink load from a worker thread to the looper given at construction,
 * where the wrapped ComlinkLoadListener is called. sendKpis and sendError post messages tagged 10
 * and 20. handleMessage runs on that looper, casts the payload back and calls onLoaded or onError.
 */
package com.v3d.equalcore.internal.comlink;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.base.EQComlinkKpi;
import com.v3d.equalcore.internal.utils.LooperHandler;

import java.util.ArrayList;

/**
 * Comlink message processor
 *
 */
class ComlinkHandler extends LooperHandler<ComlinkLoadListener> {
	
	
    ComlinkHandler(@NonNull ComlinkLoadListener p_oListener, @NonNull Looper p_oLooper) {
		super(p_oListener, p_oLooper);
	}
	
    void sendKpis(ArrayList<EQComlinkKpi> msgs) {
        sendMessage(obtainMessage(10, msgs));
    }

    void sendError(EQTechnicalException p_oException) {
        sendMessage(obtainMessage(20, p_oException));
    }
	
	@Override
	protected void handleMessage(ComlinkLoadListener p_oConcreteInstance, Message p_oMessage) {
		
		// A message whose what code is neither 10 nor 20 matches no case and is ignored.
		switch(p_oMessage.what) {
		
		case 10: // KPIs loaded
			p_oConcreteInstance.onLoaded((ArrayList<EQComlinkKpi>)p_oMessage.obj);
			break;
		case 20: // loading error
			p_oConcreteInstance.onError((EQTechnicalException) p_oMessage.obj);
			break;
		}
		
	}
}
