/*
 * Surveys flow from create, which checks the configuration and inserts a row, to publish, which
 * parcels the survey into a broadcast. The application answers the survey and returns it through
 * submitSurvey, which deletes the row and dispatches the survey. The row id carried in each survey
 * links every step back to the database, and a missing row means the survey was already received
 * or cancelled. Consumers are keyed by provider identifier under the manager's lock. Deliveries to
 * them run on the handler's looper, while a survey with no consumer is reported as a KPI on the
 * caller's thread.
 */
package com.v3d.equalcore.internal.survey.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.external.manager.survey.EQSurveyConsumer;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.api.SurveyApi;
import com.v3d.equalcore.internal.database2.TechnicalsDatabase;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyKpiReporter;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.survey.EQSurveyFactory;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the surveys asked for by the services in the technicals database, hands them to the
 * application, and returns each answered survey to the consumer that asked for it. Result codes:
 * 0 answered, 1 cancelled, 2 sent back without being completed.
 */
public class EQSurveyImplManager extends BaseManager<EventMapCriterion> implements SurveyApi {

    private static final String TAG = "V3D-EQ-SURVEY";

    @NonNull
    private final ManagerRegistry registry;
    @NonNull
    private final BroadcastSender server;
    @NonNull
    private final Handler handler;
    /**
     * Keyed by provider identifier; every access holds the manager's lock.
     */
    private final HashMap<String, EQSurveyConsumer> consumers = new HashMap<>();
    private TechnicalsDatabase database;

    public EQSurveyImplManager(@NonNull Context context, @NonNull ManagerRegistry registry, @NonNull EventMapCriterion config,
                               @NonNull BroadcastSender server, @NonNull Looper looper, @NonNull LicenseManager licenseManager) {
        super(context, config);
        this.registry = registry;
        this.server = server;
        // Delayed shows and consumer deliveries run on this looper.
        this.handler = new Handler(looper);
    }

    @Override
    protected void start() {
        EQLog.i(TAG, "start()");
    }

    @Override
    protected void stop(EQKpiEvents events) {
        EQLog.i(TAG, "stop()");
        // Drops delayed shows and pending deliveries; the rows of dropped shows stay in the
        // database.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getName() {
        return "SurveyManager";
    }

    public synchronized void addSurveyConsumer(String identifier, EQSurveyConsumer consumer) throws EQFunctionalException {
        // An identifier holds one consumer at a time; a second registration fails instead of
        // replacing the first.
        if (consumers.containsKey(identifier)) {
            throw new EQFunctionalException(0, "Survey consumer already registered: " + identifier);
        }
        consumers.put(identifier, consumer);
    }

    public synchronized void removeSurveyConsumer(String identifier) throws EQFunctionalException {
        if (consumers.remove(identifier) == null) {
            throw new EQFunctionalException(0, "No survey consumer registered: " + identifier);
        }
    }

    /**
     * Stores a survey of a service's event and hands it to the application at once.
     */
    public void requestSurvey(EQService service, EQServiceMode mode, long scenarioId, int surveyId, int requestCode,
                              String providerIdentifier) throws EQTechnicalException {
        // create stores the row first, so the published survey carries the row's generated id.
        publish(create(new EQSurveyORM(service, mode, scenarioId, surveyId, requestCode, providerIdentifier,
                System.currentTimeMillis())));
    }

    /**
     * Stores the survey of an event questionnaire and hands it to the application at its show date.
     */
    public void showSurvey(CriteriaGroup questionnaire, long timeStamp, int code, String providerIdentifier, long showDate)
            throws EQTechnicalException {
        // The questionnaire's level is its survey id; its code comes back as the request code.
        final EQSurveyImpl survey = create(new EQSurveyORM(EQService.EVENT_QUESTIONNAIRE, EQServiceMode.SSM, timeStamp,
                questionnaire.getLevel(), code, providerIdentifier, showDate));
        // Delay example: a show date 5000 ms ahead waits 5000 ms, and a past date runs at once.
        // When the callback runs, a missing row means the survey was cancelled or submitted, so
        // nothing is published. A database error publishes anyway.
        handler.postDelayed(() -> {
            try {
                if (getDao().queryForId(survey.getOrmId()) != null) {
                    publish(survey);
                }
            } catch (SQLException e) {
                publish(survey);
            }
        }, Math.max(0, showDate - System.currentTimeMillis()));
    }

    /**
     * Stores a survey that the caller hands to the application itself.
     */
    public EQSurveyImpl obtainSurvey(EQService service, EQServiceMode mode, int surveyId, String providerIdentifier)
            throws EQTechnicalException {
        // Scenario id 0 and request code -1; the show date is the current time.
        return create(new EQSurveyORM(service, mode, 0, surveyId, -1, providerIdentifier, System.currentTimeMillis()));
    }

    /**
     * Cancels the pending survey of an event questionnaire; its consumer receives result code 1.
     */
    public void cancelSurvey(int code) throws SQLException, EQFunctionalException, EQTechnicalException {
        // Only event questionnaire rows match, found by the request code that showSurvey stored.
        List<EQSurveyORM> rows = getDao().queryBuilder().where().eq("survey_orm_service", EQService.EVENT_QUESTIONNAIRE)
                .and().eq("survey_orm_request_code", code).query();
        if (rows.isEmpty()) {
            throw new EQFunctionalException(0, "No survey to cancel for questionnaire " + code);
        }
        for (EQSurveyORM row : rows) {
            // Each row is deleted before dispatch, so a later submitSurvey of the same survey
            // fails as already received or cancelled.
            getDao().delete(row);
            dispatch(toSurvey(row), row, 1);
        }
    }

    /**
     * Drops every pending survey of a service, without telling its consumer.
     */
    public void cancelSurvey(EQService service) throws EQTechnicalException {
        try {
            List<EQSurveyORM> rows = getDao().queryForEq("survey_orm_service", service);
            // Consumers aren't told, and a published copy can no longer be submitted because its
            // row is gone.
            getDao().delete(rows);
        } catch (SQLException e) {
            throw new EQTechnicalException(0, e);
        }
    }

    /**
     * Takes back a survey from the application and returns it to the consumer that asked for it;
     * a survey without a consumer is reported at once.
     */
    @Override
    public void submitSurvey(EQSurvey survey, String sourceSystemId) throws EQTechnicalException, EQFunctionalException {
        // Only surveys built here carry the ORM id needed to find their row.
        if (!(survey instanceof EQSurveyImpl)) {
            throw new EQFunctionalException(0, "Unknown survey type");
        }
        EQSurveyImpl surveyImpl = (EQSurveyImpl) survey;
        EQSurveyORM row;
        try {
            row = getDao().queryForId(surveyImpl.getOrmId());
            if (row == null) {
                throw new EQFunctionalException(0, "Survey already received or cancelled: " + surveyImpl.getOrmId());
            }
            // Deleting the row makes each survey deliverable once.
            getDao().delete(row);
        } catch (SQLException e) {
            throw new EQTechnicalException(0, e);
        }
        EQLog.i(TAG, "submitSurvey(" + row.getSurveyId() + ", " + sourceSystemId + ")");
        // A scenario id above zero set on the survey replaces the stored one. The row is already
        // deleted, so the new value reaches only the copy handed on.
        if (surveyImpl.getScenarioId() > 0) {
            row.setScenarioId(surveyImpl.getScenarioId());
        }
        // A completed survey gives 0, any other gives 2.
        dispatch(surveyImpl, row, surveyImpl.isCompleted() ? 0 : 2);
    }

    /**
     * Reports a received survey as a KPI.
     */
    public void handleSurvey(EQSurveyImpl survey, EQSurveyORM surveyOrm) {
        new SurveyKpiReporter(registry, registry.getProviderManager()).sendSurveyKpi(survey, surveyOrm);
    }

    private void dispatch(final EQSurveyImpl survey, final EQSurveyORM row, final int resultCode) {
        final EQSurveyConsumer consumer;
        synchronized (this) {
            // Only the lookup holds the lock; the consumer is called later on the handler's
            // thread, outside the lock.
            consumer = consumers.get(row.getProviderIdentifier());
        }
        if (consumer != null) {
            handler.post(() -> consumer.onReceiveSurvey(survey, row, resultCode));
        } else {
            // Without a consumer, the survey is reported at once on the calling thread.
            handleSurvey(survey, row);
        }
    }

    private void publish(EQSurveyImpl survey) {
        Bundle bundle = new Bundle();
        // The survey is parcelled into the bundle, which EQSurveyFactory.getSurveyInfoFromIntent
        // reads back under the same extra name.
        bundle.putParcelable(EQSurveyFactory.EXTRA_SURVEY, survey);
        server.sendBroadcast(mContext, EQSurveyFactory.ACTION_NEW_SURVEY, bundle);
    }

    private EQSurveyImpl create(EQSurveyORM row) throws EQTechnicalException {
        // Checked before inserting, so an unconfigured survey leaves no row behind.
        if (getConfig().getEntry(row.getSurveyId()) == null) {
            throw new EQTechnicalException(0, "Survey " + row.getSurveyId() + " is not configured");
        }
        try {
            getDao().create(row);
        } catch (SQLException e) {
            throw new EQTechnicalException(0, e);
        }
        // ORMLite sets the generated id on the row during create, and toSurvey copies that id into
        // the survey.
        return toSurvey(row);
    }

    private EQSurveyImpl toSurvey(EQSurveyORM row) throws EQTechnicalException {
        CellSnapshot snapshot = getConfig().getEntry(row.getSurveyId());
        // A row can outlive its configuration entry, so the check is repeated here.
        if (snapshot == null) {
            throw new EQTechnicalException(0, "Survey " + row.getSurveyId() + " is not configured");
        }
        // An event questionnaire's request code is its questionnaire identifier.
        return new EQSurveyImpl(snapshot, row.getId(), row.getScenarioId(),
                row.getService() == EQService.EVENT_QUESTIONNAIRE ? row.getRequestCode() : -1, row.getRequestCode());
    }

    /**
     * Synchronized so that concurrent first calls open a single database.
     */
    private synchronized Dao<EQSurveyORM, Integer> getDao() throws SQLException {
        if (database == null) {
            database = new TechnicalsDatabase(mContext);
        }
        return database.getDao(EQSurveyORM.class);
    }
}
