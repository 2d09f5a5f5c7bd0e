/*
 * Builds one Transition reflectively; a missing primitive key leaves that field at its Java
 * default.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.Transition;

/**
 * Reads a Transition, whose lists may come as a single object.
 */
public class TransitionAdapter extends ListWrappingAdapter<Transition> {

  public TransitionAdapter() {
    super(Transition.class);
  }
}
