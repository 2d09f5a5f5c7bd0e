/*
 * Persists one survey question as its own ORMLite row: the question id, the label, the ticket id
 * linking it to its survey and the chosen answer stored as a serialized value. It also serves as
 * the EQQuestionAnswers view, reading the answer text and the free-text flag through the nested
 * answer.
 */
package com.v3d.equalcore.internal.kpi.survey;

import android.os.Bundle;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.manager.ticket.EQQuestionAnswers;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * One question of a survey with its answer, stored apart and joined to its survey by ticket id.
 */
@DatabaseTable(tableName = "survey_question_kpi")
public class EQSurveyQuestionKpi implements EQKpiInterface, EQQuestionAnswers {

    private static final long serialVersionUID = 1;

    /**
     * Assigned by ORMLite on insert, so it is 0 until the row is stored.
     */
    @DatabaseField(columnName = "survey_question_id", generatedId = true)
    private int mId;

    /**
     * Not set by the constructor, so it stays null until setIdTicket is called.
     */
    @DatabaseField(columnName = "survey_question_ticket_id")
    private String mIdTicket;

    @DatabaseField(columnName = "survey_question_question_id")
    private Integer mQuestionId;

    @DatabaseField(columnName = "survey_question_label")
    private String mLabel;

    /**
     * Stored by Java serialization, so changing the fields or the serialVersionUID of
     * EQSurveyAnswerKpi can stop existing rows from reading back.
     */
    @DatabaseField(columnName = "survey_question_answer", dataType = DataType.SERIALIZABLE)
    private EQSurveyAnswerKpi mAnswer;

    public EQSurveyQuestionKpi() {
    }

    public EQSurveyQuestionKpi(Integer questionId, String label, EQSurveyAnswerKpi answer) {
        mQuestionId = questionId;
        mLabel = label;
        mAnswer = answer;
    }

    public String getIdTicket() {
        return mIdTicket;
    }

    public void setIdTicket(String idTicket) {
        mIdTicket = idTicket;
    }

    public Integer getQuestionId() {
        return mQuestionId;
    }

    public String getLabel() {
        return mLabel;
    }

    public EQSurveyAnswerKpi getAnswer() {
        return mAnswer;
    }

    @Override
    public String getQuestionLabel() {
        return mLabel;
    }

    @Override
    public String getAnswerLabel() {
        // Null when there is no answer, and also when the answer has no label.
        return mAnswer != null ? mAnswer.getLabel() : null;
    }

    @Override
    public boolean isFreeText() {
        // False when there is no answer, so a missing answer counts as not free text.
        return mAnswer != null && mAnswer.isFreeText();
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public Bundle generateBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", this);
        return bundle;
    }

    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mQuestionId) + ";" + StringUtils2.toStringOrNull(mLabel) + ";"
                + StringUtils2.toStringOrNull(mAnswer);
    }
}
