package com.v3d.equalcore.internal.services.event.questionnaire.followup;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This object is part of followUpEventQuestionnaireWrapper
 * It memorize what did we search previously on this event questionnaire
 */
public final class FollowUpEventQuestionnaire implements Serializable {

    /**
     * id of the event Event questionnaire
     */
    private int mEventQuestionnaireIdentifier;

    /**
     * if the event questionnaire had been answered by the user
     */
    private boolean mAnswered = false;

    /**
     * dates of the surveys shown to the user
     */
    private List<Long> mSurveyDatePresented = new ArrayList<Long>();


    /**
     * @param eventQuestionnaireIdentifier id of the event Event questionnaire
     */
    FollowUpEventQuestionnaire(int eventQuestionnaireIdentifier) {
        // The answered flag starts false and the date list starts empty.
        mEventQuestionnaireIdentifier = eventQuestionnaireIdentifier;
    }


    /**
     * Update a FollowUpEventQuestionnaire
     *
     * @param FollowUpEventQuestionnaireToUpdate follow up event questionnaire that will modify the old one.
     */

    public void replace(FollowUpEventQuestionnaire FollowUpEventQuestionnaireToUpdate) {
        // Only the id and the answered flag are copied. This object's presented dates are kept.
        mEventQuestionnaireIdentifier = FollowUpEventQuestionnaireToUpdate.mEventQuestionnaireIdentifier;
        mAnswered = FollowUpEventQuestionnaireToUpdate.mAnswered;
    }

    /**
     * @param date the date of the new survey
     */
    void setSurveyDatePresented(long date) {
        // Appends without checking, so the same date can appear several times, and each one counts
        // as a display.
        mSurveyDatePresented.add(date);
    }

    /**
     * Remove possible survey date before the current date in order the list to not grow too much
     *
     * @param lowDate lower date used to remove older survey of the list.
     */
    void cleanSurveyDatePresentedBeforDate(long lowDate) {
        // The iterator is used so entries can be removed while walking the list. Dates equal to
        // lowDate are kept, and null entries are never removed.
        for (Iterator<Long> iterator = mSurveyDatePresented.iterator(); iterator.hasNext(); ) {
            Long surveyDate = iterator.next();
            if (surveyDate != null && surveyDate < lowDate) {
                iterator.remove();
            }
        }
    }

    @NonNull
    public List<Long> getSurveyDatePresented() {
        // Returns the live list, so changes made by the caller alter this questionnaire and its
        // serialized state.
        return mSurveyDatePresented;
    }


    public int getEventQuestionnaireIdentifier() {
        return mEventQuestionnaireIdentifier;
    }


    void setAnswered() {
        mAnswered = true;
    }

    public boolean isAnswered() {
        return mAnswered;
    }
}
