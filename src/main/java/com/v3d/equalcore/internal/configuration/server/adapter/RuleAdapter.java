/*
 * Builds a voice Rule reflectively; a single object under a list key is read as a list of one.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.slm.voice.Rule;

/**
 * Reads a Rule, whose lists may come as a single object.
 */
public class RuleAdapter extends ListWrappingAdapter<Rule> {

  public RuleAdapter() {
    super(Rule.class);
  }
}
