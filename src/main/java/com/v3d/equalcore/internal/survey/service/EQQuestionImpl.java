/*
 * Builds a question from a configuration cell group, turning each cell of the group into an answer
 * in the group's order.
 */
package com.v3d.equalcore.internal.survey.service;

import com.v3d.equalcore.internal.kpi.cell.CellGroup;
import com.v3d.equalcore.internal.kpi.cell.CellIdentity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a survey and the answers offered to it.
 */
public class EQQuestionImpl implements Serializable {

    private static final long serialVersionUID = 1;

    private final int mId;
    private final String mLabel;
    private final ArrayList<EQAnswerImpl> mAnswers = new ArrayList<>();

    public EQQuestionImpl(CellGroup question) {
        mId = question.getId();
        mLabel = question.getName();
        for (CellIdentity answer : question.getCells()) {
            mAnswers.add(new EQAnswerImpl(answer));
        }
    }

    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Returns the list itself, so changes made through it alter this question.
     */
    public List<EQAnswerImpl> getAnswers() {
        return mAnswers;
    }
}
