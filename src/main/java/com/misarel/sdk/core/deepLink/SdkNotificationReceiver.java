/*
 * Registers, when constructed, a push handler for messages whose target is notification, and sets
 * the SDK's notification permission property to true. Each such message becomes a notification on
 * one shared channel named after the app, with its title and text taken from the title and body
 * data entries. Tapping the notification opens the app's launch activity and hands it all data
 * entries as extras.
 */
package com.misarel.sdk.core.deepLink;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.core.monitors.SdkFirebaseMessagingService;

import java.util.Map;

/**
 * Shows the push messages whose target is "notification" as notifications; tapping one opens the
 * app with the message's data as its deep link data.
 */
public class SdkNotificationReceiver {
    static final String TARGET = "notification";
    private static final String CHANNEL = "misarel_sdk";

    public SdkNotificationReceiver() {
        SdkFirebaseMessagingService.addMessageHandler(TARGET, this::show);
        Sdk.conf().setProperty(SdkProperties.PERMISSION_NOTIFICATION, true);
    }

    private Boolean show(RemoteMessage message) {
        Context context = Sdk.env().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Called on every message, so the channel exists before the first notification that uses
        // it.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        // Null when the package has no launcher activity; the notification is then shown without a
        // tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getData().get("title"))
                .setContentText(message.getData().get("body"))
                .setAutoCancel(true);
        if (launch != null) {
            // The hash of the data map is both the request code and the notification id. A message
            // with equal data therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT
            // refreshes the extras of the matching pending intent.
            builder.setContentIntent(PendingIntent.getActivity(context, message.getData().hashCode(), launch.putExtras(data), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify(message.getData().hashCode(), builder.build());
        return true;
    }
}
