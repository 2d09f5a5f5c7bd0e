/*
 * Records a boot measure with no service: every constructor passes a null service to the base. It
 * adds a device part created with the KPI, an optional best customer bearer and an EQBootFlag
 * event, all stored in boot_kpi. The event is set only by the EQBootFlag constructor, and toString
 * appends the device part and the bearer after the base fields.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQDeviceKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the boot measure, stored in the "boot_kpi" table.
 */
@DatabaseTable(tableName = "boot_kpi")
public class EQBootKpi extends EQKpiBase {

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = "boot_device_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQDeviceKpiPart mDeviceKpiPart = new EQDeviceKpiPart();

    /**
     * A nullable Integer that stays null, and is stored as null, until setBestCustomerBearer is
     * called.
     */
    @DatabaseField(columnName = "boot_best_customer_bearer")
    private Integer mBestCustomerBearer;

    public EQBootKpi() {
        super(null, null);
    }

    public EQBootKpi(EQServiceMode mode) {
        super(null, mode);
    }

    public EQDeviceKpiPart getDeviceKpiPart() {
        return mDeviceKpiPart;
    }

    public void setBestCustomerBearer(Integer value) {
        mBestCustomerBearer = value;
    }

    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mDeviceKpiPart) + ";"
                + StringUtils2.toStringOrNull(mBestCustomerBearer);
    }

    /** What the boot KPI reports */
    @DatabaseField(columnName = "boot_event")
    private EQBootFlag mEvent;

    public EQBootKpi(EQBootFlag event) {
        // Mode stays null here, as it does in the no-argument constructor.
        super(null, null);
        mEvent = event;
    }

    public EQBootFlag getEvent() {
        return mEvent;
    }
}
