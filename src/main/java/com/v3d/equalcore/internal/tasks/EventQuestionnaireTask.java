/*
 * Holds the settings of one questionnaire task: its id, a question count, a delay, a priority, a
 * maximum number of attempts and the list of Element2 questions. The values are final and only
 * read through getters. The task name carries the questionnaire id.
 */
package com.v3d.equalcore.internal.tasks;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;

import java.util.ArrayList;

public class EventQuestionnaireTask implements TaskConfiguration {

    private final int questionnaireId;
    private final int questionCount;
    private final int delay;
    private final int priority;
    private final int maxAttempts;
    @NonNull
    private final ArrayList<Element2> questions;

    public EventQuestionnaireTask(int questionnaireId, int questionCount, int delay, int priority, int maxAttempts,
                                  @NonNull ArrayList<Element2> questions) {
        this.questionnaireId = questionnaireId;
        this.questionCount = questionCount;
        this.delay = delay;
        this.priority = priority;
        this.maxAttempts = maxAttempts;
        // Stored by reference, so getQuestions hands back this same list.
        this.questions = questions;
    }
    @NonNull
    public ArrayList<Element2> getQuestions() {
        return questions;
    }

    public int getQuestionnaireId() {
        return questionnaireId;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public int getDelay() {
        return delay;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public String getTaskName() {
        // Concatenates the id onto the prefix, so id 12 gives EVENT_QUESTIONNAIRE_12 and the
        // default id -1 gives EVENT_QUESTIONNAIRE_-1.
        return String.valueOf("EVENT_QUESTIONNAIRE_" + questionnaireId);
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Default constructor
     */
    public EventQuestionnaireTask() {
        // maxAttempts defaults to 0 while the other numbers default to -1, and the question list
        // starts empty.
        this(-1, -1, -1, -1, 0, new ArrayList<Element2>());
    }
}
