/*
 * Gson deserializer that builds ApplicationParams reflectively through ListWrappingAdapter, with
 * no nested classes, so its own list fields accept a single object.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.slm.applicationusage.ApplicationParams;

/**
 * Reads a ApplicationParams, whose lists may come as a single object.
 */
public class ApplicationParamsAdapter extends ListWrappingAdapter<ApplicationParams> {

  public ApplicationParamsAdapter() {
    super(ApplicationParams.class);
  }
}
