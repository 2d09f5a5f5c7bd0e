package com.v3d.equalcore.internal.task.trigger.utils.foreground;

import android.app.Notification;

import androidx.annotation.NonNull;

/**
 * A notification together with the id it is shown with.
 */

public class NotificationWithId
{
    /** Notification Id */
    public int notificationId;

    /** Notification */
    public Notification notification;

    /**
     * Both fields are public and mutable; the constructor stores the values exactly as given.
     */
    public NotificationWithId(@NonNull Notification notification, @NonNull int id)
    {
        this.notification = notification;
        this.notificationId = id;
    }
}
