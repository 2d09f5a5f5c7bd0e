/*
 * Default methods that let an Activity-backed object show toasts, with the Context resolved
 * through actv(). Resource overloads turn the id into text through getStringRes first, and debug
 * toasts appear only when isDebuggable() holds, prefixed with "[DEBUG]".
 */
package com.misarel.mx.android.environmentUtil;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public interface ActivityExtensions
		extends ContextExtensions {
	int DEFAULT_TOAST_DURATION = Toast.LENGTH_SHORT;

	@Override
	default Context ctx() {
		return actv();
	}

	Activity actv();

	default void showToast(String s, int length) {
		Toast.makeText(ctx(), s, length).show();
	}

	default void showToast(String s) {
		showToast(s, DEFAULT_TOAST_DURATION);
	}

	default void showToast(@StringRes int contentResId, int length) {
		showToast(getStringRes(contentResId), length);
	}

	default void showToast(@StringRes int contentResId) {
		showToast(getStringRes(contentResId));
	}

	default void showDebugToast(String s, int length) {
		if (isDebuggable())
			showToast("[DEBUG]" + s, length);
	}

	default void showDebugToast(String s) {
		showDebugToast(s, DEFAULT_TOAST_DURATION);
	}
}
