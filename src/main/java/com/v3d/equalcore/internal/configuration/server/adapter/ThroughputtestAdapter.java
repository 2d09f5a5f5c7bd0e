/*
 * Deserializes a Throughputtest read on its own; StepsAdapter reads the ones inside steps through
 * its inherited reader instead.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.steps.Throughputtest;

/**
 * Reads a Throughputtest, whose lists may come as a single object.
 */
public class ThroughputtestAdapter extends ListWrappingAdapter<Throughputtest> {

  public ThroughputtestAdapter() {
    super(Throughputtest.class);
  }
}
