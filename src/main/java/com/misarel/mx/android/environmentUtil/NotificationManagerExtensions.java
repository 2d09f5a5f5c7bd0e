/*
 * Adds notification-channel helpers to any NotificationManager that cm-style accessor nm()
 * returns, for Android O and later.
 */
package com.misarel.mx.android.environmentUtil;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.misarel.mx.java.interfaces.Initializer;

public interface NotificationManagerExtensions {

  NotificationManager nm();

  /**
   * The initializer configures the new channel before it is submitted, so its settings are part of
   * the channel that gets registered.
   */
  @TargetApi(Build.VERSION_CODES.O)
  default void createChannel(String id, CharSequence name, int importance,
                             @Nullable Initializer<NotificationChannel> initializer) {
    NotificationChannel ch = new NotificationChannel(
        id, name, importance);
    if (initializer != null)
      initializer.initialize(ch);
    nm().createNotificationChannel(ch);
  }

  @TargetApi(Build.VERSION_CODES.O)
  default void createChannel(String id, CharSequence name,
                             int importance) {
    createChannel(id, name, importance, null);
  }

  /**
   * Returns false when no channel has the given id, and true only when its importance is
   * IMPORTANCE_NONE, the state a user sets by turning the channel off.
   */
  @TargetApi(Build.VERSION_CODES.O)
  default boolean channelAppearsBlockedByUser(
      String channelId) {
    NotificationChannel channel =
        nm().getNotificationChannel(channelId);
    if (channel == null)
      return false;
    return (channel.getImportance() ==
        NotificationManager.IMPORTANCE_NONE);
  }

}
