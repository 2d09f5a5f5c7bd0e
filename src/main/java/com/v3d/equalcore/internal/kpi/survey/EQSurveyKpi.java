/*
 * Persists the header of a survey (ticket, survey, scenario, service and mode) as one ORMLite row
 * and gathers its question responses in memory. The responses sit in a TreeMap keyed by position,
 * so getQuestionAnswers lists them in ascending position whatever order they were added in. The
 * same object travels inside a Bundle and formats as a semicolon-separated line.
 */
package com.v3d.equalcore.internal.kpi.survey;

import android.os.Bundle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.ticket.EQQuestionAnswers;
import com.v3d.equalcore.external.manager.ticket.EQSurveyData;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The answers of the user to a survey, keyed by the position of each question.
 */
@DatabaseTable(tableName = "survey_kpi")
public class EQSurveyKpi implements EQKpiInterface, EQSurveyData {

    private static final long serialVersionUID = 1;

    /**
     * Assigned by ORMLite when the row is inserted, so it reads 0 on a survey not yet stored.
     */
    @DatabaseField(columnName = "survey_id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = "survey_ticket_id")
    private String mIdTicket;

    /**
     * A wrapper, so null until setSurveyId is called; that setter takes an int and cannot clear
     * it.
     */
    @DatabaseField(columnName = "survey_survey_id")
    private Integer mSurveyId;

    @DatabaseField(columnName = "survey_scenario_id")
    private Long mScenarioId;

    @DatabaseField(columnName = "survey_service")
    private EQService mService;

    @DatabaseField(columnName = "survey_service_mode")
    private EQServiceMode mServiceMode;

    /** Responses by question position (not stored here: the questions have their own table) */
    private TreeMap<Integer, EQSurveyQuestionKpi> mQuestionsResponses = new TreeMap<>();

    public EQSurveyKpi() {
    }

    public String getIdTicket() {
        return mIdTicket;
    }

    public void setIdTicket(String idTicket) {
        mIdTicket = idTicket;
    }

    public Integer getSurveyId() {
        return mSurveyId;
    }

    public void setSurveyId(int surveyId) {
        mSurveyId = surveyId;
    }

    public Long getScenarioId() {
        return mScenarioId;
    }

    public void setScenarioId(long scenarioId) {
        mScenarioId = scenarioId;
    }

    public EQService getService() {
        return mService;
    }

    public void setService(EQService service) {
        mService = service;
    }

    public EQServiceMode getServiceMode() {
        return mServiceMode;
    }

    public void setServiceMode(EQServiceMode serviceMode) {
        mServiceMode = serviceMode;
    }

    /**
     * Sets the response at a position, replacing the one already there
     */
    public void addQuestionsResponses(int position, EQSurveyQuestionKpi response) {
        // Creates the map again if it is null, so this call never fails on a missing map.
        if (mQuestionsResponses == null) {
            mQuestionsResponses = new TreeMap<>();
        }
        // Positions are keys, so adding position 2 twice keeps only the second response, and
        // adding 2 then 0 still yields 0 before 2.
        mQuestionsResponses.put(position, response);
    }

    /**
     * Returns the map itself, not a copy: changes made through it change this survey.
     */
    public TreeMap<Integer, EQSurveyQuestionKpi> getQuestionsResponses() {
        return mQuestionsResponses;
    }

    /**
     * @return the responses in the order of their positions
     */
    @Override
    public List<EQQuestionAnswers> getQuestionAnswers() {
        // Copies the values into a new list, so callers can change the list without touching the
        // map; for positions {0, 2} it holds the response at 0 and then the one at 2.
        return new ArrayList<EQQuestionAnswers>(mQuestionsResponses.values());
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
        // Joins survey id, scenario id, service, mode and the response map with semicolons; the
        // ticket id and the row id are left out.
        return StringUtils2.toStringOrNull(mSurveyId) + ";" + StringUtils2.toStringOrNull(mScenarioId) + ";"
                + StringUtils2.toStringOrNull(mService) + ";" + StringUtils2.toStringOrNull(mServiceMode) + ";"
                + StringUtils2.toStringOrNull(mQuestionsResponses);
    }
}
