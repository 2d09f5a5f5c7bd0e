/*
 * Collects an id, name and importance, and passes them to the NotificationChannel constructor on
 * build().
 */
package com.misarel.mx.android.environmentUtil;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O)
public final class NotificationChannelBuilder {

  public NotificationChannelBuilder setId(String value) {
    this.id = value;
    return this;
  }

  public NotificationChannelBuilder setName(CharSequence value) {
    this.name = value;
    return this;
  }

  public NotificationChannelBuilder setImportance(int value) {
    this.importance = value;
    return this;
  }

  /**
   * setImportance must be called before this, because the Integer field is unboxed to the
   * constructor's int parameter.
   */
  public NotificationChannel build() {
    return new NotificationChannel(id, name, importance);
  }

  private String id;
  private CharSequence name;
  private Integer importance;

}
