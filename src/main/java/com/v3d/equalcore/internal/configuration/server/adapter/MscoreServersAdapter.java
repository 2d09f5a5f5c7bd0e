/*
 * Reads MscoreServers reflectively from its SerializedName keys; a list field holding an empty
 * string becomes an empty list.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.steps.MscoreServers;

/**
 * Reads a MscoreServers, whose lists may come as a single object.
 */
public class MscoreServersAdapter extends ListWrappingAdapter<MscoreServers> {

  public MscoreServersAdapter() {
    super(MscoreServers.class);
  }
}
