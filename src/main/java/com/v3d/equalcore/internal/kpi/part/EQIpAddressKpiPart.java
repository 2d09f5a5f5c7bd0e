/*
 * Records the provider name and the private and public IP addresses of a ping test, each address
 * with its protocol, as a row of ping_ip_address_kpipart mapped by ORMLite. The setters fill the
 * values, and formatKpi joins them into one semicolon-separated line. The Proto getters return the
 * addresses unchanged and turn the protocol enums into their numeric codes.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.kpi.enums.EQIpProtocol;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "ping_ip_address_kpipart" table.
 */
@DatabaseTable(tableName = EQIpAddressKpiPart.TABLE_NAME)
public class EQIpAddressKpiPart extends KpiPart {

    public static final String TABLE_NAME = "ping_ip_address_kpipart";

    public static final String FIELD_ID = "ping_ip_address_part_id";

    private static final long serialVersionUID = 1;

    /**
     * The database assigns the key on insert; until then mId is 0.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "ping_ip_address_internet_service_provider")
    private String mInternetServiceProvider;

    @DatabaseField(columnName = "ping_ip_address_private_ip_address")
    private String mPrivateIpAddress;

    /**
     * Enum column. ORMLite stores enums by constant name by default, so renaming an EQIpProtocol
     * constant would stop it matching rows already written.
     */
    @DatabaseField(columnName = "ping_ip_address_protocol_private_ip_address")
    private EQIpProtocol mProtocolPrivateIpAddress;

    @DatabaseField(columnName = "ping_ip_address_public_ip_address")
    private String mPublicIpAddress;

    @DatabaseField(columnName = "ping_ip_address_protocol_public_ip_address")
    private EQIpProtocol mProtocolPublicIpAddress;

    /**
     * Used by ORMLite to build an instance before it fills the fields from a row.
     */
    public EQIpAddressKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getInternetServiceProvider() {
        return mInternetServiceProvider;
    }

    public void setInternetServiceProvider(String value) {
        mInternetServiceProvider = value;
    }

    public String getPrivateIpAddress() {
        return mPrivateIpAddress;
    }

    public void setPrivateIpAddress(String value) {
        mPrivateIpAddress = value;
    }

    public void setProtocolPrivateIpAddress(EQIpProtocol value) {
        mProtocolPrivateIpAddress = value;
    }

    public void setPublicIpAddress(String value) {
        mPublicIpAddress = value;
    }

    public void setProtocolPublicIpAddress(EQIpProtocol value) {
        mProtocolPublicIpAddress = value;
    }

    /**
     * Returns the same string as getPrivateIpAddress.
     */
    public String getProtoPrivateIpAddress() {
        return mPrivateIpAddress;
    }

    /**
     * Returns the same string that setPublicIpAddress stored.
     */
    public String getProtoPublicIpAddress() {
        return mPublicIpAddress;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    /**
     * Writes five values in a fixed order. The protocols are rendered from the enum objects
     * through StringUtils2.toStringOrNull, not as their numeric codes.
     */
    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mInternetServiceProvider) + ";"
                + StringUtils2.toStringOrNull(mPrivateIpAddress) + ";"
                + StringUtils2.toStringOrNull(mProtocolPrivateIpAddress) + ";"
                + StringUtils2.toStringOrNull(mPublicIpAddress) + ";"
                + StringUtils2.toStringOrNull(mProtocolPublicIpAddress);
    }

    /**
     * @return the code of the protocol of the private address (4 or 6), null when unknown
     */
    public Integer getProtoProtocolPrivateIpAddress() {
        return mProtocolPrivateIpAddress != null ? mProtocolPrivateIpAddress.getCode() : null;
    }

    /**
     * Works like the private variant: it returns the enum's code, or null when no protocol was
     * set.
     */
    public Integer getProtoProtocolPublicIpAddress() {
        return mProtocolPublicIpAddress != null ? mProtocolPublicIpAddress.getCode() : null;
    }
}
