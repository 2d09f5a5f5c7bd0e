/*
 * Deserializes ApplicationStatisticsServices with the inherited reflective reader. No nested
 * classes are declared, so fields of other types are handed to the Gson context.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsServices;

/**
 * Reads a ApplicationStatisticsServices, whose lists may come as a single object.
 */
public class ApplicationStatisticsServicesAdapter extends ListWrappingAdapter<ApplicationStatisticsServices> {

  public ApplicationStatisticsServicesAdapter() {
    super(ApplicationStatisticsServices.class);
  }
}
