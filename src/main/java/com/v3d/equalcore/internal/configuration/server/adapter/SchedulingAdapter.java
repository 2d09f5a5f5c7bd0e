/*
 * Scheduling deserializer on the lenient reflective reader; non-object input yields a default
 * Scheduling instead of an error.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.Scheduling;

/**
 * Reads a Scheduling, whose lists may come as a single object.
 */
public class SchedulingAdapter extends ListWrappingAdapter<Scheduling> {

  public SchedulingAdapter() {
    super(Scheduling.class);
  }
}
