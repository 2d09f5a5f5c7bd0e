/*
 * The labels of a ticket survey question and its answer, and whether the answer was free text.
 */
package com.v3d.equalcore.external.manager.ticket;

/**
 * A question of a ticket's survey and the user's answer.
 */
public interface EQQuestionAnswers {

    String getQuestionLabel();

    String getAnswerLabel();

    boolean isFreeText();
}
