/*
 * One answer option, stored by Java serialization in the answer column of the question table, so
 * its fields and serialVersionUID decide how stored rows read back.
 */
package com.v3d.equalcore.internal.kpi.survey;

import com.v3d.equalcore.internal.utils.StringUtils2;

import java.io.Serializable;

/**
 * The answer given to one question of a survey.
 */
public class EQSurveyAnswerKpi implements Serializable {

    private static final long serialVersionUID = 1;

    private Integer mId;
    private String mLabel;
    private boolean mFreeText;

    /**
     * Leaves id and label null and the free-text flag false.
     */
    public EQSurveyAnswerKpi() {
    }

    public EQSurveyAnswerKpi(Integer id, String label, boolean freeText) {
        mId = id;
        mLabel = label;
        mFreeText = freeText;
    }

    public Integer getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public boolean isFreeText() {
        return mFreeText;
    }

    @Override
    public String toString() {
        // Joins the fields with semicolons in the order id, label, free-text flag.
        return StringUtils2.toStringOrNull(mId) + ";" + StringUtils2.toStringOrNull(mLabel) + ";" + mFreeText;
    }
}
