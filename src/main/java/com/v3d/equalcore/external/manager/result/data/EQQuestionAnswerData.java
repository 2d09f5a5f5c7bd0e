/*
 * A serializable pair of a survey question and the answer given to it. Both references are final
 * and are set once by the constructor, which stores whatever it is passed, null included.
 */
package com.v3d.equalcore.external.manager.result.data;

import com.v3d.equalcore.internal.survey.service.EQAnswerImpl;
import com.v3d.equalcore.internal.survey.service.EQQuestionImpl;

import java.io.Serializable;

/**
 * One question of a survey and the answer the user gave to it.
 */
public class EQQuestionAnswerData implements Serializable {

    /**
     * A fixed serial version, so instances written earlier still deserialize as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1;

    private final EQQuestionImpl mQuestion;
    private final EQAnswerImpl mAnswer;

    public EQQuestionAnswerData(EQQuestionImpl question, EQAnswerImpl answer) {
        mQuestion = question;
        mAnswer = answer;
    }

    public EQQuestionImpl getQuestion() {
        return mQuestion;
    }

    public EQAnswerImpl getAnswer() {
        return mAnswer;
    }
}
