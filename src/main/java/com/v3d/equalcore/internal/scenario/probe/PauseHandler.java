/*
 * Forwards pause requests to the thread of the given looper. requestPause posts message code 10,
 * and when that message arrives dispatchMessage calls pause() on the held StepLifecycle; it
 * ignores any other code.
 */
package com.v3d.equalcore.internal.scenario.probe;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.utils.WeakReferenceHandler;

public class PauseHandler extends WeakReferenceHandler<StepLifecycle> {

	public PauseHandler(@NonNull StepLifecycle handled, @NonNull Looper looper)
	{
		super(handled, looper);
	}
	
	public void requestPause()
    {
		// 10 is the pause request message
		sendEmptyMessage(10);
    }
	
	@Override
	protected void dispatchMessage(@NonNull StepLifecycle stepLifecycle, Message msg)
    {
		switch (msg.what) {
		case 10:
            stepLifecycle.pause();
			break;

		default:
			break;
		}
	}
}
