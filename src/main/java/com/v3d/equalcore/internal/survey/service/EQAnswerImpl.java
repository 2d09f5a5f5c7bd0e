/*
 * Holds one answer read from a configuration cell, with the id of the question it leads to and an
 * optional exit message. Only the comment can change after construction.
 */
package com.v3d.equalcore.internal.survey.service;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.survey.EQAnswer;
import com.v3d.equalcore.internal.kpi.cell.CellIdentity;

import java.io.Serializable;

/**
 * One answer of a survey question, with the comment the user typed when it is free text.
 */
public class EQAnswerImpl implements EQAnswer, Serializable {

    private static final long serialVersionUID = 1;

    private final int mId;
    private final String mLabel;
    private final boolean mFreeText;
    private final int mNextQuestionId;
    private final String mExitMessage;
    /**
     * Null until the caller sets it while answering.
     */
    private String mComment;

    public EQAnswerImpl(CellIdentity answer) {
        // The survey configuration stores the next question id under the cell's rssi, read back
        // through getLac.
        this(answer.getCellId(), answer.getLabel(), answer.isActive(), answer.getLac(), answer.getCode());
    }

    /**
     * Takes the values directly; the public constructor maps a cell's fields onto them.
     */
    EQAnswerImpl(int id, String label, boolean freeText, int nextQuestionId, String exitMessage) {
        mId = id;
        mLabel = label;
        mFreeText = freeText;
        mNextQuestionId = nextQuestionId;
        mExitMessage = exitMessage;
    }

    public int getId() {
        return mId;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public boolean isFreeText() {
        return mFreeText;
    }

    public int getNextQuestionId() {
        return mNextQuestionId;
    }

    @Override
    public boolean hasNextQuestion() {
        // Any id of zero or below ends the survey, and EQSurveyImpl.answer then marks it
        // completed. For example, a next question id of 3 continues the survey, while one of 0
        // does not.
        return mNextQuestionId > 0;
    }

    @Nullable
    @Override
    public String getExitMessage() {
        return mExitMessage;
    }
}
