/*
 * Builds a Rules object reflectively; list elements go through the Gson context, which applies any
 * adapter registered for them.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.slm.voice.Rules;

/**
 * Reads a Rules, whose lists may come as a single object.
 */
public class RulesAdapter extends ListWrappingAdapter<Rules> {

  public RulesAdapter() {
    super(Rules.class);
  }
}
