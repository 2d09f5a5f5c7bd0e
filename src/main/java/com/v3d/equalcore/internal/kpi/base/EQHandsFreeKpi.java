/*
 * Records one hands-free detection under the HANDSFREE_DETECTION service. The model constructor
 * copies the detection's type, call status, proximity, screen state and count into five columns.
 * It maps the detection timestamp to the session id and its duration to the base duration, so
 * getDate gives the detection time. toString produces the base line only.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQHandsFreeData;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeType;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeVoiceStatus;
import com.v3d.equalcore.external.manager.result.enums.ProximityType;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeDetectionModel;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the handsfree detection measure, stored in the "handsfree_kpi" table.
 */
@DatabaseTable(tableName = "handsfree_kpi")
public class EQHandsFreeKpi extends EQKpiBase implements EQHandsFreeData {

    private static final long serialVersionUID = 1;

    public EQHandsFreeKpi() {
        super(EQService.HANDSFREE_DETECTION, null);
    }

    public EQHandsFreeKpi(EQServiceMode mode) {
        super(EQService.HANDSFREE_DETECTION, mode);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @DatabaseField(columnName = "handsfree_type")
    private HandsFreeType mHandsFreeType;

    @DatabaseField(columnName = "handsfree_call_status")
    private HandsFreeVoiceStatus mCallStatus;

    @DatabaseField(columnName = "handsfree_proximity")
    private ProximityType mProximityType;

    /**
     * Boxed, so a KPI built without a model leaves these five columns null.
     */
    @DatabaseField(columnName = "handsfree_screen_on")
    private Boolean mScreenOn;

    @DatabaseField(columnName = "handsfree_count")
    private Integer mCount;

    /**
     * The KPI of one hands-free detection: what was used, during or outside a call, for how long
     */
    public EQHandsFreeKpi(HandsFreeDetectionModel model) {
        // Always in SLM mode, unlike the other constructors, which take the mode from the caller
        // or leave it null.
        super(EQService.HANDSFREE_DETECTION, EQServiceMode.SLM);
        mHandsFreeType = model.getHandsFreeType();
        mCallStatus = model.getCallStatus();
        mProximityType = model.getProximityType();
        mScreenOn = model.isScreenOn();
        mCount = model.getCount();
        // The detection timestamp becomes the session id, which getDate treats as epoch
        // milliseconds.
        setSessionId(model.getTimestamp());
        setDuration(model.getDuration());
    }
}
