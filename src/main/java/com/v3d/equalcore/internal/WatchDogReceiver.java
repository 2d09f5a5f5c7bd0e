/*
 * Broadcast receiver built on SafeModeReceiver whose onReceiveProtected ignores every context and
 * intent.
 */
package com.v3d.equalcore.internal;

import android.content.Context;
import android.content.Intent;

public class WatchDogReceiver extends SafeModeReceiver
{

	private static final String TAG = "WatchDogReceiver";

	@Override
	public void onReceiveProtected(Context context, Intent intent){}
}
