/*
 * Reads an Slm through ListWrappingAdapter; null or non-object JSON gives an empty Slm rather than
 * null.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.slm.Slm;

/**
 * Reads a Slm, whose lists may come as a single object.
 */
public class SlmAdapter extends ListWrappingAdapter<Slm> {

  public SlmAdapter() {
    super(Slm.class);
  }
}
