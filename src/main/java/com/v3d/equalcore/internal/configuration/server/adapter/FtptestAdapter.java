/*
 * Deserializes a standalone Ftptest through ListWrappingAdapter, so a list field given one object
 * becomes a one-element list.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.steps.Ftptest;

/**
 * Reads a Ftptest, whose lists may come as a single object.
 */
public class FtptestAdapter extends ListWrappingAdapter<Ftptest> {

  public FtptestAdapter() {
    super(Ftptest.class);
  }
}
