/*
 * Sends broadcast intents aimed at a receiver class whose name comes from the configuration. The
 * constructor loads that class once by name. If loading fails, it logs a warning and keeps null,
 * after which every send quietly does nothing. sendAction is sendBroadcast with no extras, and
 * both go through createIntent.
 */
package com.v3d.equalcore.inpc.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;

public class BroadcastSender {
    @Nullable private final Class receiverClass;

    public BroadcastSender(@NonNull DefaultConfig configuration) {
        Class receiverClass;
        try {
            receiverClass = Class.forName(configuration.getBroadcastReceiverClassName());
        } catch (ClassNotFoundException ex) {
            EQLog.w("V3D-EQ-BROADCAST", ex.toString());
            // A missing class is not fatal: it disables sending rather than failing construction.
            receiverClass = null;
        }
        this.receiverClass = receiverClass;
    }

    @Nullable
    private Intent createIntent(@Nullable Context context, @NonNull String action, @Nullable Bundle bundle) {
        // A null context also yields no intent, so sendBroadcast never calls sendBroadcast on a
        // null context.
        if (receiverClass == null || context == null) {
            return null;
        }

        // The intent names the receiver class as its component, so it targets that class directly.
        // The action is set on top of that.
        Intent intent = new Intent(context, receiverClass);
        intent.setAction(action);
        if (bundle != null) intent.putExtras(bundle);

        return intent;
    }

    public void sendAction(Context context, String action) {
        sendBroadcast(context, action, null);
    }

    public void sendBroadcast(Context context, String action, Bundle bundle) {
        Intent intent = createIntent(context, action, bundle);
        if (intent != null) {
            EQLog.i("V3D-EQ-BROADCAST", "sendBroadcast : " + action);
            context.sendBroadcast(intent);
        }
    }
}
