/*
 * Maps one pending survey to a row of the survey table. EQSurveyImplManager inserts the row when a
 * survey is asked for and deletes it when the survey is submitted or cancelled. Its generated id
 * links the in-memory survey back to the row. The manager queries the service and request code
 * columns by name, so renaming those columns means changing its queries too.
 */
package com.v3d.equalcore.internal.survey.service;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;

/**
 * A survey asked for and not yet answered, kept in the technicals database until its consumer
 * receives it.
 */
@DatabaseTable(tableName = "survey")
public class EQSurveyORM {

    /**
     * Zero until ORMLite assigns it on insert.
     */
    @DatabaseField(columnName = "survey_orm_id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = "survey_orm_service")
    private EQService mService;

    @DatabaseField(columnName = "survey_orm_service_mode")
    private EQServiceMode mServiceMode;

    @DatabaseField(columnName = "survey_orm_scenario_id")
    private long mScenarioId;

    @DatabaseField(columnName = "survey_orm_survey_id")
    private int mSurveyId;

    /**
     * For event questionnaires, the questionnaire code that cancelSurvey matches; -1 for surveys
     * made by obtainSurvey.
     */
    @DatabaseField(columnName = "survey_orm_request_code")
    private int mRequestCode;

    @DatabaseField(columnName = "survey_orm_provider")
    private String mProviderIdentifier;

    /**
     * The creation time for requested and obtained surveys, and the planned show time for
     * questionnaires.
     */
    @DatabaseField(columnName = "survey_orm_show_date")
    private long mShowDate;

    EQSurveyORM() {
        // for ormlite
    }

    EQSurveyORM(EQService service, EQServiceMode serviceMode, long scenarioId, int surveyId, int requestCode,
                String providerIdentifier, long showDate) {
        mService = service;
        mServiceMode = serviceMode;
        mScenarioId = scenarioId;
        mSurveyId = surveyId;
        mRequestCode = requestCode;
        mProviderIdentifier = providerIdentifier;
        mShowDate = showDate;
    }

    public int getId() {
        return mId;
    }

    public EQService getService() {
        return mService;
    }

    public EQServiceMode getServiceMode() {
        return mServiceMode;
    }

    public long getScenarioId() {
        return mScenarioId;
    }

    /**
     * Called by submitSurvey after the row is deleted, so that call never writes the new value to
     * the database.
     */
    void setScenarioId(long scenarioId) {
        mScenarioId = scenarioId;
    }

    public int getSurveyId() {
        return mSurveyId;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public String getProviderIdentifier() {
        return mProviderIdentifier;
    }

    public long getShowDate() {
        return mShowDate;
    }
}
