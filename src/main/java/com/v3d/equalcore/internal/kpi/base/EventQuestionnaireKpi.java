/*
 * Stores one event questionnaire measure as an "event_questionnaire_kpi" row linked to one
 * questionnaire part, with the service fixed to EVENT_QUESTIONNAIRE. The part is a public field
 * with no getter, created with the row and refreshed on read.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQEventQuestionnaireKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the event questionnaire measure, stored in the "event_questionnaire_kpi" table.
 */
@DatabaseTable(tableName = "event_questionnaire_kpi")
public class EventQuestionnaireKpi extends EQKpiBase {

    private static final long serialVersionUID = 1;

    public EventQuestionnaireKpi() {
        super(EQService.EVENT_QUESTIONNAIRE, null);
    }

    public EventQuestionnaireKpi(EQServiceMode mode) {
        super(EQService.EVENT_QUESTIONNAIRE, mode);
    }

    @Override
    public String toString() {
        // Only the base's fields are printed, so the questionnaire part does not appear in the
        // string.
        return super.toString();
    }

    /** The questionnaire's part, set by the survey reporter */
    @DatabaseField(columnName = "event_questionnaire_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public EQEventQuestionnaireKpiPart mEventQuestionnaireKpiPart = new EQEventQuestionnaireKpiPart();
}
