/*
 * Read-only accessors for one answer: integer question and answer ids plus optional free text.
 */
package fr.v3d.model.proto.agent;

import com.google.protobuf.StringValue;

public interface QuestionnaireAnswerOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  int getQuestionId();

  int getAnswerId();

  boolean hasAnswerText();

  StringValue getAnswerText();
}
