/*
 * Concrete Activity intent builder that makes setClass and setAction public and narrows their
 * return type to this class, so calls chain without casts.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.Activity;
import android.content.Context;

public final class ActivityIntentBuilder
					extends ActivityIntentBuilderBase<ActivityIntentBuilder> {
	public ActivityIntentBuilder(Context packageContext) {
		super(packageContext);
	}

	@Override
	public ActivityIntentBuilder setClass(Class<? extends Activity> cls) {
		return super.setClass(cls);
	}

	@Override
	public ActivityIntentBuilder setAction(String action) {
		return super.setAction(action);
	}
}
