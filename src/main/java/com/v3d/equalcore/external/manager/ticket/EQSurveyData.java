/*
 * The list of question and answer pairs from a ticket's survey.
 */
package com.v3d.equalcore.external.manager.ticket;

import java.util.List;

/**
 * The answers of the survey of a ticket.
 */
public interface EQSurveyData {

    List<EQQuestionAnswers> getQuestionAnswers();
}
