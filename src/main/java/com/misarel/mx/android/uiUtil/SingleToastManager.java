/*
 * Shows toasts through one stored Context, remembering only the last toast shown so that cancel
 * can dismiss it, and can be told to drop show requests. As a scoped object, show and
 * ignoreShowPrompts assert that disposal has not started, and destruction cancels the last toast
 * and releases the Context.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.widget.Toast;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

public final class SingleToastManager extends OwnableScopeObject {
	private Context context; //must be nulled by destructor
	private Toast lastShownToastInstance;
	private boolean ignoreShowPrompts;
	
	public SingleToastManager(Context context) {
		if (context == null)
			throw new NullArgumentException();
		
		this.context = context;
	}
	
	public void ignoreShowPrompts(boolean isTrue) {
		_assertDisposalNotStarted();
		ignoreShowPrompts = isTrue;
	}
	
	public void show(String message, int duration) {
		_assertDisposalNotStarted();
		
		if (ignoreShowPrompts)
			return;
		
		// A null message is shown as the text "null" rather than passed on.
		lastShownToastInstance = Toast.makeText(context, (message == null) ? "null" : message, duration);
		lastShownToastInstance.show();
	}
	
	public void showShort(String message) {show(message, Toast.LENGTH_SHORT);}
	public void showLong(String message) {show(message, Toast.LENGTH_LONG);}
	
	public void cancel() {
		if (lastShownToastInstance == null)
			return;
		
		lastShownToastInstance.cancel();
		lastShownToastInstance = null;
	}
	
	@Override protected void onDestroyStarting() {
		cancel();
		context = null;
	}
}
