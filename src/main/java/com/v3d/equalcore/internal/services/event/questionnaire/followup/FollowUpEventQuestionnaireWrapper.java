package com.v3d.equalcore.internal.services.event.questionnaire.followup;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Object used to remember what event questionnaires has been previously shown to the user and on which date.
 */
public class FollowUpEventQuestionnaireWrapper implements Serializable {

    /**
     * Ids are not checked for duplicates. Most lookups below act on the first matching entry only.
     */
    @NonNull
    private List<FollowUpEventQuestionnaire> mFollowUpEventQuestionnaireList = new ArrayList<FollowUpEventQuestionnaire>();

    /**
     * add a new event questionnaire identifier to the list
     *
     * @param eventQuestionnaireIdentifier id of the event Questionnaire
     */
    public void addFollowUpEventQuestionnaire(int eventQuestionnaireIdentifier) {
        // Adding an id already present creates a second entry. Later lookups still find the first
        // one.
        mFollowUpEventQuestionnaireList.add(new FollowUpEventQuestionnaire(eventQuestionnaireIdentifier));
    }

    /**
     * Retrieve list of followUp event questionnaire
     *
     * @return list of follow up event questionnaire
     */
    @NonNull
    public List<FollowUpEventQuestionnaire> getFollowUpEventQuestionnaireList() {
        return mFollowUpEventQuestionnaireList;
    }

    /**
     * Retrieve the number of survey that have been shown for a given day
     *
     * @param timestamp the time used to filter the surveys
     * @return an int
     */
    public int getSurveyDisplayPerDay(long timestamp) {
        // Counts every questionnaire's dates. A date only counts when it equals timestamp exactly,
        // so the caller must pass the same value that was stored.
        int number_of_survey_per_day = 0;
        for (FollowUpEventQuestionnaire followUpEventQuestionnaire : mFollowUpEventQuestionnaireList) {
            for (Long singleSurveyDatePresented : followUpEventQuestionnaire.getSurveyDatePresented()) {
                if (timestamp == singleSurveyDatePresented) {
                    number_of_survey_per_day++;
                }
            }
        }

        return number_of_survey_per_day;
    }

    /**
     * Retrieve the number of the time the event questionnaire has been shown
     *
     * @param eventQuestionnaireIdentifier the identifier of the event questionnaire
     * @return an int
     */
    public int getSurveyDisplayPerEventQuestionnaire(int eventQuestionnaireIdentifier) {
        int number_of_survey_per_event = 0;

        // No early exit. With duplicate ids, the count comes from the last matching entry.
        for (FollowUpEventQuestionnaire followUpEventQuestionnaire : mFollowUpEventQuestionnaireList) {
            if (followUpEventQuestionnaire.getEventQuestionnaireIdentifier() == eventQuestionnaireIdentifier) {
                number_of_survey_per_event = followUpEventQuestionnaire.getSurveyDatePresented().size();
            }
        }

        return number_of_survey_per_event;
    }

    /**
     * Check if a event questionnaire has been displayed at least one time,
     *
     * @param eventQuestionnaireIdentifier id of the event questionnaire
     * @return true if the questionnaire has been shown at least one time.
     */
    public boolean isAlreadyDisplay(int eventQuestionnaireIdentifier) {
        for (FollowUpEventQuestionnaire followUpEventQuestionnaire : mFollowUpEventQuestionnaireList) {
            if (followUpEventQuestionnaire.getEventQuestionnaireIdentifier() == eventQuestionnaireIdentifier) {
                // Finding the entry is not enough; at least one date must be stored. Purging every
                // date makes this false again.
                return followUpEventQuestionnaire.getSurveyDatePresented().size() > 0;
            }
        }

        // Unknown ids read as never displayed.
        return false;
    }

    /**
     * Check if the event questionnaire has been answered
     *
     * @param eventQuestionnaireIdentifier id of the event questionnaire
     * @return true if the questionnaire has been answered.
     */
    public boolean isAnswered(int eventQuestionnaireIdentifier) {
        for (FollowUpEventQuestionnaire followUpEventQuestionnaire : mFollowUpEventQuestionnaireList) {
            if (followUpEventQuestionnaire.getEventQuestionnaireIdentifier() == eventQuestionnaireIdentifier) {
                return followUpEventQuestionnaire.isAnswered();
            }
        }

        // Unknown ids read as not answered.
        return false;
    }

    /**
     * Removes the event questionnaire from the list :
     *
     * @param eventQuestionnaireIdentifier id of the event questionnaire we want to remove
     * @return true if the question questionnaire has been remove false if it was not in the list
     */
    public boolean removeFollowUpEventQuestionnaire(int eventQuestionnaireIdentifier) {
        // Removes only the first entry with this id.
        for (FollowUpEventQuestionnaire followUpEventQuestionnaire : mFollowUpEventQuestionnaireList) {
            if (followUpEventQuestionnaire.getEventQuestionnaireIdentifier() == eventQuestionnaireIdentifier) {
                mFollowUpEventQuestionnaireList.remove(followUpEventQuestionnaire);
                // Returning right after the removal stops the loop before the iterator advances
                // over the changed list.
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the list of event questionnaire
     */
    public void removeFollowUpEventQuestionnaires() {
        // Clears every entry, including answered flags and dates.
        mFollowUpEventQuestionnaireList.clear();
    }

    /**
     * Purge the follow up history by removing only the older dates
     *
     * @param eventQuestionnaireIdentifier the identifier of the event questionnaire to purge
     * @param timestamp                    dates before this one are removed
     * @return true if the event questionnaire was found in the list
     */
    public boolean purgeFollowUpEventQuestionnaireHistory(int eventQuestionnaireIdentifier, long timestamp) {
        for (FollowUpEventQuestionnaire followUpEventQuestionnaire : mFollowUpEventQuestionnaireList) {
            if (followUpEventQuestionnaire.getEventQuestionnaireIdentifier() == eventQuestionnaireIdentifier) {
                // Only the first entry with this id is purged. Dates strictly older than timestamp
                // go, and dates equal to it stay.
                followUpEventQuestionnaire.cleanSurveyDatePresentedBeforDate(timestamp);
                return true;
            }
        }
        return false;
    }


    /**
     * Remember new date for a shown survey.
     *
     * @param eventQuestionnaireIdentifier event questionnaire to modify
     * @param timestamp                    new date of the survey shown
     * @return true if the event questionnaire has properly been modified, false if the questionnaire was not listed properly.
     */
    public boolean setSurveyDisplay(int eventQuestionnaireIdentifier, long timestamp) {
        for (FollowUpEventQuestionnaire followUpEventQuestionnaire : mFollowUpEventQuestionnaireList) {
            if (followUpEventQuestionnaire.getEventQuestionnaireIdentifier() == eventQuestionnaireIdentifier) {
                // The date goes to the first matching entry. Nothing is recorded for an id that
                // was never added.
                followUpEventQuestionnaire.setSurveyDatePresented(timestamp);
                return true;
            }
        }

        return false;
    }

    /**
     * Mark the event questionnaire as answered.
     *
     * @param eventQuestionnaireIdentifier event questionnaire to modify
     * @return true if the event questionnaire has properly been modified, false if the questionnaire was not listed.
     */
    public boolean setAnswered(int eventQuestionnaireIdentifier) {
        for (FollowUpEventQuestionnaire followUpEventQuestionnaire : mFollowUpEventQuestionnaireList) {
            if (followUpEventQuestionnaire.getEventQuestionnaireIdentifier() == eventQuestionnaireIdentifier) {
                // An id that was never added cannot be marked answered. The caller gets false.
                followUpEventQuestionnaire.setAnswered();
                return true;
            }
        }
        return false;
    }
}
