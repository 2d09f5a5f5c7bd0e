/*
 * Naming Question as nested makes each Question, alone or in a list, go through the lenient reader
 * instead of Gson's default.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.survey.Question;
import com.v3d.equalcore.internal.configuration.server.model.survey.Survey;

/**
 * Reads a Survey; its questions and their answers may come as a single object.
 */
public class SurveyAdapter extends ListWrappingAdapter<Survey> {

  public SurveyAdapter() {
    super(Survey.class, Question.class);
  }
}
