/*
 * Keeps a stack of Snackbars under a parent scope so that only the top one is meant to be visible.
 * Push shows the new top, and pop dismisses it and re-shows the one beneath. The Safe variants
 * skip the pop on an empty stack, while pop and replace throw there, as Stack.pop does.
 */
package com.misarel.mx.android.uiUtil;

import com.google.android.material.snackbar.Snackbar;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.ScopeObject;

import java.util.Stack;

public final class SnackbarManager extends ScopeObject {
 	private final Stack<Snackbar> instanceStack = new Stack<>();
	
	public SnackbarManager(IScopeHolder parent) {
		super(parent);
	}
	
	public void push(Snackbar instance) {
		if (instance == null)
			throw new NullArgumentException();
		
		instanceStack.push(instance);
		showInstanceOnTop();
	}
	
	public void pop() {
		instanceStack.pop().dismiss();
		
		if (!instanceStack.isEmpty()) {
			showInstanceOnTop();
		}
	}
	
	public void popSafe() {
		if (!instanceStack.isEmpty()) {
			pop();
		}
	}
	
	public void replace(Snackbar instance) {
		pop();
		push(instance);
	}
	
	public void replaceSafe(Snackbar instance) {
		popSafe();
		push(instance);
	}
	
	@Override protected void onDestroyEnded() {
		// Only the top instance is dismissed, since it is the one showing.
		if (!instanceStack.isEmpty()) {
			instanceStack.peek().dismiss();
		}
		instanceStack.clear();
	}
	
	private void showInstanceOnTop() {
		final Snackbar instanceOnTop = instanceStack.peek();
		// A duration other than indefinite only logs a warning, and the snackbar is still shown.
		if (instanceOnTop.getDuration() != Snackbar.LENGTH_INDEFINITE) {
			Logger.w("This class is intended for use with Snackbar-instances that have their durations set to 'Snackbar." +
					"LENGTH_INDEFINITE'.");
		}
		instanceOnTop.show();
	}
}
