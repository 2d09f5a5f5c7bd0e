/*
 * Records when and at which version the privacy policy and the licence were accepted, as an
 * ORMLite row with a generated id. Values enter only through the four-argument constructor. The
 * no-argument constructor, which ORMLite uses, leaves all four null. The class has no getters, so
 * the values are read back only through the ORMLite columns.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "agreement_kpipart" table.
 */
@DatabaseTable(tableName = AgreementKpiPart.TABLE_NAME)
public class AgreementKpiPart extends KpiPart {

    public static final String TABLE_NAME = "agreement_kpipart";

    public static final String FIELD_ID = "agreement_part_id";

    private static final long serialVersionUID = 1;

    /**
     * generatedId lets the database assign the id on insert, so the id reads 0 until the row is
     * stored.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    public AgreementKpiPart() {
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
    public String toString() {
        // Includes none of the agreement fields, so formatKpi output carries no agreement values.
        return "";
    }

    /** Time the privacy policy was accepted, in seconds */
    @DatabaseField(columnName = "agreement_privacy_date")
    private Long mPrivacyDate;

    @DatabaseField(columnName = "agreement_privacy_version")
    private Integer mPrivacyVersion;

    /** Time the licence was accepted, in seconds */
    @DatabaseField(columnName = "agreement_license_date")
    private Long mLicenseDate;

    @DatabaseField(columnName = "agreement_license_version")
    private Integer mLicenseVersion;

    public AgreementKpiPart(Long privacyDate, Integer privacyVersion, Long licenseDate, Integer licenseVersion) {
        mPrivacyDate = privacyDate;
        mPrivacyVersion = privacyVersion;
        mLicenseDate = licenseDate;
        mLicenseVersion = licenseVersion;
    }
}
