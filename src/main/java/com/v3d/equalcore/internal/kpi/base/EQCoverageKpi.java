/*
 * Tags the base KPI with the COVERAGE service and adds no columns of its own. It offers two
 * copies: a reflective copy constructor that walks this class and its superclass, and clone
 * through Object.clone. Both copies share the part objects with the source instead of duplicating
 * them.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQCoverageData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the coverage measure, stored in the "coverage_kpi" table.
 */
@DatabaseTable(tableName = "coverage_kpi")
public class EQCoverageKpi extends EQKpiBase implements EQCoverageData, Cloneable {

    private static final long serialVersionUID = 1;

    public EQCoverageKpi() {
        super(EQService.COVERAGE, null);
    }

    public EQCoverageKpi(EQServiceMode mode) {
        super(EQService.COVERAGE, mode);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Copy constructor: every value of the KPI and its parts' references (the id is not copied)
     */
    public EQCoverageKpi(EQCoverageKpi other) {
        // Walks EQCoverageKpi, then EQKpiBase, and stops at Object, so fields added to either
        // class are copied without editing this loop. The base field initializers have already
        // built fresh parts, which the copy then replaces.
        for (Class<?> type = EQCoverageKpi.class; type != Object.class; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                // Skipping statics leaves serialVersionUID alone; skipping mId leaves the copy at
                // 0, so it is not tied to the source's row.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getName().equals("mId")) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(this, field.get(other));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }


    @Override
    public EQCoverageKpi clone() {
        try {
            // Object.clone copies every field, mId included, so unlike the copy constructor the
            // clone keeps the source's row id.
            return (EQCoverageKpi) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
