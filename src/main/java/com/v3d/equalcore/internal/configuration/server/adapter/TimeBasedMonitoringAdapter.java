/*
 * Reflective deserializer for TimeBasedMonitoring; fields are looked up in the class and all its
 * superclasses, matched only by SerializedName.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.tbm.TimeBasedMonitoring;

/**
 * Reads a TimeBasedMonitoring, whose lists may come as a single object.
 */
public class TimeBasedMonitoringAdapter extends ListWrappingAdapter<TimeBasedMonitoring> {

  public TimeBasedMonitoringAdapter() {
    super(TimeBasedMonitoring.class);
  }
}
