/*
 * Adds broadcast delivery to AbstractIntentBuilder. The built intent can be wrapped in a broadcast
 * PendingIntent, sent in-process through LocalBroadcastManager, or sent system-wide through the
 * package context.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class BroadcastIntentBuilderBase<TSelf extends BroadcastIntentBuilderBase> extends AbstractIntentBuilder<TSelf> {
    public BroadcastIntentBuilderBase(Context packageContext) {
        super(packageContext);
    }

    @Override
    public final PendingIntent buildAsPendingIntent(int requestCode, int flags){
        // default to an immutable intent unless mutability was explicitly requested
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (flags & PendingIntent.FLAG_MUTABLE) == 0)
            flags |= PendingIntent.FLAG_IMMUTABLE;

        return PendingIntent.getBroadcast(PackageContext, requestCode, build(), flags);
    }

    public final void send(){
        // Delivered only to receivers registered with LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(PackageContext)
                .sendBroadcast(build());
    }

    public final void sendGlobal(){
        PackageContext.sendBroadcast(build());
    }
}
