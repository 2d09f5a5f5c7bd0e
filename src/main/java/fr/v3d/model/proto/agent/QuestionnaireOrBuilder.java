/*
 * Read-only accessors for a questionnaire id and its ordered list of answers.
 */
package fr.v3d.model.proto.agent;

import java.util.List;

public interface QuestionnaireOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  int getQuestionnaireId();

  List<QuestionnaireAnswer> getAnswersList();

  int getAnswersCount();

  /**
   * Valid indexes run below getAnswersCount().
   */
  QuestionnaireAnswer getAnswers(int index);
}
