/*
 * Builds Transitions reflectively, turning a lone transition object under a list key into a
 * one-element list.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.Transitions;

/**
 * Reads a Transitions, whose lists may come as a single object.
 */
public class TransitionsAdapter extends ListWrappingAdapter<Transitions> {

  public TransitionsAdapter() {
    super(Transitions.class);
  }
}
