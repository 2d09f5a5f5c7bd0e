/*
 * Receives broadcasts through EQBroadcastReceiver's connected and disconnected hooks; on a
 * connected broadcast it reads the intent's extras and logs the permissions list.
 */
package com.obdalia;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.v3d.equalcore.external.EQBroadcastReceiver;

import java.util.ArrayList;

public class SDKBroadcastReceiver extends EQBroadcastReceiver {
    @Override
    protected void onReceiveConnected(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Defaults to true when the extra is absent, and the event extra below defaults to 0.
        boolean activated = intent.getBooleanExtra("com.v3d.eqcore.equalone.EXTRA_ACTIVATED", true);
        int intExtra = intent.getIntExtra("com.v3d.eqcore.equalone.EXTRA_EVENT", 0);
        String strExtra = intent.getStringExtra("com.v3d.eqcore.equalone.EXTRA_EVENT");
        Object serializableExtra = intent.getSerializableExtra("com.v3d.eqcore.equalone.EXTRA_RESULT");
        ArrayList<String> missingPermissions = intent.getStringArrayListExtra("com.v3d.eqcore.equalone.EXTRA_PERMISSIONS");
        // When the permissions extra is absent, the literal text "null" is logged instead of the
        // list.
        Log.d("persmission", missingPermissions != null ? missingPermissions.toString() : "null");

        // Only the configuration-updated action has a case, and it does nothing; any other action
        // is ignored.
        switch (intentAction) {
            case "com.v3d.equalone.ACTION_CONFIGURATION_UPDATED":
                break;
        }
    }

    @Override
    protected void onReceiveDisconnected(Context context, Intent intent) {
    }
}
