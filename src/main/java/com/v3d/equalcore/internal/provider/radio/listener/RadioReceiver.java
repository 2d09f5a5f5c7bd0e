/*
 * Receiver registered by RadioProvider for vendor intents. Its onReceive ignores every intent, and
 * nothing here reads enabled.
 */
package com.v3d.equalcore.internal.provider.radio.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RadioReceiver extends BroadcastReceiver {
    public boolean enabled;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
