/*
 * Reads Surveys reflectively; its list entries go through the Gson context, which uses the
 * adapters registered there.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.survey.Surveys;

/**
 * Reads a Surveys, whose lists may come as a single object.
 */
public class SurveysAdapter extends ListWrappingAdapter<Surveys> {

  public SurveysAdapter() {
    super(Surveys.class);
  }
}
