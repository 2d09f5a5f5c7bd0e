/*
 * Keeps one set of gateway readings as one row of the gateway_kpipart table. The readings cover
 * the device and its firmware, DNS and IP addresses, receive and transmit traffic and error
 * counters, CPU and memory load, CRC and HEC counts, connected-device tallies and the agent's link
 * values. Setters fill the values one at a time, and ORMLite persists the annotated fields.
 * formatKpi turns them into a single ';'-joined line, and a Parcel carries them between
 * components. writeToParcel and the Parcel constructor must move the same fields in the same
 * order, and copy takes over another part's values while keeping this part's own row id.
 */
package com.v3d.equalcore.internal.kpi.part;

import android.os.Parcel;
import android.os.Parcelable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.manager.result.data.common.EQGateway;
import com.v3d.equalcore.external.manager.result.enums.LineType;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "gateway_kpipart" table.
 */
@DatabaseTable(tableName = GatewayKpiPart.TABLE_NAME)
public class GatewayKpiPart extends KpiPart implements EQGateway {

    /**
     * Table name read by the class annotation; if it changes, ORMLite looks in a different table
     * and rows stored under the old name are no longer read.
     */
    public static final String TABLE_NAME = "gateway_kpipart";

    /**
     * Column of the generated key; it is public, so code outside the class can name the key column
     * through it.
     */
    public static final String FIELD_ID = "gateway_part_id";

    /**
     * Serial version for Java serialization, which generateBundle in KpiPart uses when it puts the
     * part into a Bundle; changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1;

    /**
     * Row key that ORMLite assigns on insert, so it stays 0 until the part is saved. It is the
     * first value in the Parcel stream, it is left out of toString, and copy puts it back after
     * its reflective pass.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * Every annotated reading from here on is a boxed type, so a value that was never set stays
     * null rather than 0, both in the column and in the Parcel.
     */
    @DatabaseField(columnName = "gateway_cpemodel")
    private String mCPEModel;

    @DatabaseField(columnName = "gateway_cpefirmware_version")
    private String mCPEFirmwareVersion;

    /**
     * The Integer readings use the same boxed pattern as the Long counters and the Double loads;
     * the Parcel constructor casts each value back to exactly this declared type.
     */
    @DatabaseField(columnName = "gateway_agent_uptime")
    private Integer mAgentUptime;

    @DatabaseField(columnName = "gateway_serial_number")
    private String mSerialNumber;

    @DatabaseField(columnName = "gateway_reboot_number")
    private Integer mRebootNumber;

    /**
     * Sixth value in both the ';' line and the Parcel stream; like every other reading, it passes
     * through writeValue and readValue and is not written with a type-specific call.
     */
    @DatabaseField(columnName = "gateway_line_type")
    private LineType mLineType;

    @DatabaseField(columnName = "gateway_primary_dns_server")
    private String mPrimaryDnsServer;

    @DatabaseField(columnName = "gateway_secondary_dns_server")
    private String mSecondaryDnsServer;

    @DatabaseField(columnName = "gateway_ip_address")
    private String mIpAddress;

    /**
     * This field and the four after it describe the receive direction; the five transmit fields
     * that follow mirror them in type and keep the same relative place in the line and in the
     * Parcel.
     */
    @DatabaseField(columnName = "gateway_rx_bandwidth")
    private Long mRxBandwidth;

    @DatabaseField(columnName = "gateway_rx_line_speed")
    private Long mRxLineSpeed;

    /**
     * The load values are Double, while bandwidth, line speed and packet counters are Long;
     * readValue returns the boxed type that was written, so a cast that does not match the
     * declared type throws ClassCastException.
     */
    @DatabaseField(columnName = "gateway_rx_load_in_percent")
    private Double mRxLoadInPercent;

    @DatabaseField(columnName = "gateway_rx_packets_errors")
    private Long mRxPacketsErrors;

    @DatabaseField(columnName = "gateway_rx_packets_discards")
    private Long mRxPacketsDiscards;

    @DatabaseField(columnName = "gateway_tx_bandwidth")
    private Long mTxBandwidth;

    @DatabaseField(columnName = "gateway_tx_line_speed")
    private Long mTxLineSpeed;

    @DatabaseField(columnName = "gateway_tx_load_in_percent")
    private Double mTxLoadInPercent;

    @DatabaseField(columnName = "gateway_tx_packets_errors")
    private Long mTxPacketsErrors;

    @DatabaseField(columnName = "gateway_tx_packets_discards")
    private Long mTxPacketsDiscards;

    @DatabaseField(columnName = "gateway_memory_load")
    private Double mMemoryLoad;

    @DatabaseField(columnName = "gateway_cpu_load")
    private Double mCpuLoad;

    /**
     * CRC and HEC counters come as local and remote pairs, and all four are Long.
     */
    @DatabaseField(columnName = "gateway_local_crc")
    private Long mLocalCRC;

    @DatabaseField(columnName = "gateway_remote_crc")
    private Long mRemoteCRC;

    @DatabaseField(columnName = "gateway_local_hec")
    private Long mLocalHEC;

    @DatabaseField(columnName = "gateway_remote_hec")
    private Long mRemoteHEC;

    /**
     * The connected-device tallies (active, Wi-Fi, 5 GHz, Ethernet, PLC) are kept as separate
     * columns and are not added up anywhere in this class.
     */
    @DatabaseField(columnName = "gateway_active_devices")
    private Integer mActiveDevices;

    @DatabaseField(columnName = "gateway_wi_fi_devices")
    private Integer mWiFiDevices;

    @DatabaseField(columnName = "gateway_5_ghz_devices")
    private Integer m5GHzDevices;

    @DatabaseField(columnName = "gateway_ethernet_devices")
    private Integer mEthernetDevices;

    @DatabaseField(columnName = "gateway_plcdevices")
    private Integer mPLCDevices;

    /**
     * Per-band counters for the 2.4 GHz and 5 GHz bands, two per band, in the same band order in
     * the line and in the Parcel.
     */
    @DatabaseField(columnName = "gateway_24_ghz_below_rssi")
    private Integer m24GHzBelowRSSI;

    @DatabaseField(columnName = "gateway_24_ghz_above_rssiand_low_phyrate")
    private Integer m24GHzAboveRSSIAndLowPHYRate;

    @DatabaseField(columnName = "gateway_5_ghz_below_rssi")
    private Integer m5GHzBelowRSSI;

    @DatabaseField(columnName = "gateway_5_ghz_above_rssiand_low_phyrate")
    private Integer m5GHzAboveRSSIAndLowPHYRate;

    @DatabaseField(columnName = "gateway_agent_rate")
    private Integer mAgentRate;

    /**
     * This persisted field is written by setAgentMcs and returned by getAgentMCS.
     */
    @DatabaseField(columnName = "gateway_agent_mcs")
    private Integer mAgentMcs;

    /**
     * This persisted field is written by setAgentRssi and returned by getAgentRSSI.
     */
    @DatabaseField(columnName = "gateway_agent_rssi")
    private Integer mAgentRssi;

    @DatabaseField(columnName = "gateway_agent_band")
    private String mAgentBand;

    /**
     * This value has only a setter; it leaves the object through the table, toString and the
     * Parcel.
     */
    @DatabaseField(columnName = "gateway_number_of_apifailed_calls")
    private Integer mNumberOfAPIFailedCalls;

    /**
     * Not annotated, so it is not stored in the table; it still takes part in toString, the Parcel
     * stream and copy.
     */
    private Integer mAgentRSSI;

    /**
     * Not annotated either; it is the last value of both the ';' line and the Parcel stream.
     */
    private Integer mAgentMCS;

    /**
     * ORMLite calls this no-arg constructor when it loads a row; a part built this way has every
     * reading set to null and an id of 0.
     */
    public GatewayKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getCPEModel() {
        return mCPEModel;
    }

    public void setCPEModel(String value) {
        mCPEModel = value;
    }

    public String getCPEFirmwareVersion() {
        return mCPEFirmwareVersion;
    }

    public void setCPEFirmwareVersion(String value) {
        mCPEFirmwareVersion = value;
    }

    public Integer getAgentUptime() {
        return mAgentUptime;
    }

    public void setAgentUptime(Integer value) {
        mAgentUptime = value;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String value) {
        mSerialNumber = value;
    }

    public Integer getRebootNumber() {
        return mRebootNumber;
    }

    public void setRebootNumber(Integer value) {
        mRebootNumber = value;
    }

    public LineType getLineType() {
        return mLineType;
    }

    public void setLineType(LineType value) {
        mLineType = value;
    }

    public String getPrimaryDnsServer() {
        return mPrimaryDnsServer;
    }

    public void setPrimaryDnsServer(String value) {
        mPrimaryDnsServer = value;
    }

    public String getSecondaryDnsServer() {
        return mSecondaryDnsServer;
    }

    public void setSecondaryDnsServer(String value) {
        mSecondaryDnsServer = value;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String value) {
        mIpAddress = value;
    }

    public Long getRxBandwidth() {
        return mRxBandwidth;
    }

    public void setRxBandwidth(Long value) {
        mRxBandwidth = value;
    }

    public Long getRxLineSpeed() {
        return mRxLineSpeed;
    }

    public void setRxLineSpeed(Long value) {
        mRxLineSpeed = value;
    }

    public Double getRxLoadInPercent() {
        return mRxLoadInPercent;
    }

    public void setRxLoadInPercent(Double value) {
        mRxLoadInPercent = value;
    }

    public Long getRxPacketsErrors() {
        return mRxPacketsErrors;
    }

    public void setRxPacketsErrors(Long value) {
        mRxPacketsErrors = value;
    }

    public Long getRxPacketsDiscards() {
        return mRxPacketsDiscards;
    }

    public void setRxPacketsDiscards(Long value) {
        mRxPacketsDiscards = value;
    }

    public Long getTxBandwidth() {
        return mTxBandwidth;
    }

    public void setTxBandwidth(Long value) {
        mTxBandwidth = value;
    }

    public Long getTxLineSpeed() {
        return mTxLineSpeed;
    }

    public void setTxLineSpeed(Long value) {
        mTxLineSpeed = value;
    }

    public Double getTxLoadInPercent() {
        return mTxLoadInPercent;
    }

    public void setTxLoadInPercent(Double value) {
        mTxLoadInPercent = value;
    }

    public Long getTxPacketsErrors() {
        return mTxPacketsErrors;
    }

    public void setTxPacketsErrors(Long value) {
        mTxPacketsErrors = value;
    }

    public Long getTxPacketsDiscards() {
        return mTxPacketsDiscards;
    }

    public void setTxPacketsDiscards(Long value) {
        mTxPacketsDiscards = value;
    }

    public Double getMemoryLoad() {
        return mMemoryLoad;
    }

    public void setMemoryLoad(Double value) {
        mMemoryLoad = value;
    }

    public Double getCpuLoad() {
        return mCpuLoad;
    }

    public void setCpuLoad(Double value) {
        mCpuLoad = value;
    }

    public Long getLocalCRC() {
        return mLocalCRC;
    }

    public void setLocalCRC(Long value) {
        mLocalCRC = value;
    }

    public Long getRemoteCRC() {
        return mRemoteCRC;
    }

    public void setRemoteCRC(Long value) {
        mRemoteCRC = value;
    }

    public Long getLocalHEC() {
        return mLocalHEC;
    }

    public void setLocalHEC(Long value) {
        mLocalHEC = value;
    }

    public Long getRemoteHEC() {
        return mRemoteHEC;
    }

    public void setRemoteHEC(Long value) {
        mRemoteHEC = value;
    }

    public Integer getActiveDevices() {
        return mActiveDevices;
    }

    public void setActiveDevices(Integer value) {
        mActiveDevices = value;
    }

    public Integer getWiFiDevices() {
        return mWiFiDevices;
    }

    public void setWiFiDevices(Integer value) {
        mWiFiDevices = value;
    }

    public Integer get5GHzDevices() {
        return m5GHzDevices;
    }

    public void set5GHzDevices(Integer value) {
        m5GHzDevices = value;
    }

    public Integer getEthernetDevices() {
        return mEthernetDevices;
    }

    public void setEthernetDevices(Integer value) {
        mEthernetDevices = value;
    }

    public Integer getPLCDevices() {
        return mPLCDevices;
    }

    public void setPLCDevices(Integer value) {
        mPLCDevices = value;
    }

    public Integer get24GHzBelowRSSI() {
        return m24GHzBelowRSSI;
    }

    public void set24GHzBelowRSSI(Integer value) {
        m24GHzBelowRSSI = value;
    }

    public Integer get24GHzAboveRSSIAndLowPHYRate() {
        return m24GHzAboveRSSIAndLowPHYRate;
    }

    public void set24GHzAboveRSSIAndLowPHYRate(Integer value) {
        m24GHzAboveRSSIAndLowPHYRate = value;
    }

    public Integer get5GHzBelowRSSI() {
        return m5GHzBelowRSSI;
    }

    public void set5GHzBelowRSSI(Integer value) {
        m5GHzBelowRSSI = value;
    }

    public Integer get5GHzAboveRSSIAndLowPHYRate() {
        return m5GHzAboveRSSIAndLowPHYRate;
    }

    public void set5GHzAboveRSSIAndLowPHYRate(Integer value) {
        m5GHzAboveRSSIAndLowPHYRate = value;
    }

    public Integer getAgentRate() {
        return mAgentRate;
    }

    public void setAgentRate(Integer value) {
        mAgentRate = value;
    }

    /**
     * No getAgentMcs exists; the value set here is read back through getAgentMCS.
     */
    public void setAgentMcs(Integer value) {
        mAgentMcs = value;
    }

    /**
     * Pairs with getAgentRSSI, which reads the same field despite the different capitalisation.
     */
    public void setAgentRssi(Integer value) {
        mAgentRssi = value;
    }

    public String getAgentBand() {
        return mAgentBand;
    }

    public void setAgentBand(String value) {
        mAgentBand = value;
    }

    public void setNumberOfAPIFailedCalls(Integer value) {
        mNumberOfAPIFailedCalls = value;
    }

    /**
     * Returns the persisted mAgentRssi, which is the field setAgentRssi writes.
     */
    public Integer getAgentRSSI() {
        return mAgentRssi;
    }

    /**
     * Returns the persisted mAgentMcs, which is the field setAgentMcs writes.
     */
    public Integer getAgentMCS() {
        return mAgentMcs;
    }

    /**
     * Delegates to toString, so the formatted KPI and the debug text are always the same line.
     */
    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Joins 41 values with ';' in a fixed order and leaves out the id; each value is
        // identified only by its position. For example, a part with nothing set still produces 41
        // positions with 40 separators. A new field must go in at a fixed place here and in the
        // Parcel code, or every value after it shifts.
        return StringUtils2.toStringOrNull(mCPEModel) + ";"
                + StringUtils2.toStringOrNull(mCPEFirmwareVersion) + ";"
                + StringUtils2.toStringOrNull(mAgentUptime) + ";"
                + StringUtils2.toStringOrNull(mSerialNumber) + ";"
                + StringUtils2.toStringOrNull(mRebootNumber) + ";"
                + StringUtils2.toStringOrNull(mLineType) + ";"
                + StringUtils2.toStringOrNull(mPrimaryDnsServer) + ";"
                + StringUtils2.toStringOrNull(mSecondaryDnsServer) + ";"
                + StringUtils2.toStringOrNull(mIpAddress) + ";"
                + StringUtils2.toStringOrNull(mRxBandwidth) + ";"
                + StringUtils2.toStringOrNull(mRxLineSpeed) + ";"
                + StringUtils2.toStringOrNull(mRxLoadInPercent) + ";"
                + StringUtils2.toStringOrNull(mRxPacketsErrors) + ";"
                + StringUtils2.toStringOrNull(mRxPacketsDiscards) + ";"
                + StringUtils2.toStringOrNull(mTxBandwidth) + ";"
                + StringUtils2.toStringOrNull(mTxLineSpeed) + ";"
                + StringUtils2.toStringOrNull(mTxLoadInPercent) + ";"
                + StringUtils2.toStringOrNull(mTxPacketsErrors) + ";"
                + StringUtils2.toStringOrNull(mTxPacketsDiscards) + ";"
                + StringUtils2.toStringOrNull(mMemoryLoad) + ";"
                + StringUtils2.toStringOrNull(mCpuLoad) + ";"
                + StringUtils2.toStringOrNull(mLocalCRC) + ";"
                + StringUtils2.toStringOrNull(mRemoteCRC) + ";"
                + StringUtils2.toStringOrNull(mLocalHEC) + ";"
                + StringUtils2.toStringOrNull(mRemoteHEC) + ";"
                + StringUtils2.toStringOrNull(mActiveDevices) + ";"
                + StringUtils2.toStringOrNull(mWiFiDevices) + ";"
                + StringUtils2.toStringOrNull(m5GHzDevices) + ";"
                + StringUtils2.toStringOrNull(mEthernetDevices) + ";"
                + StringUtils2.toStringOrNull(mPLCDevices) + ";"
                + StringUtils2.toStringOrNull(m24GHzBelowRSSI) + ";"
                + StringUtils2.toStringOrNull(m24GHzAboveRSSIAndLowPHYRate) + ";"
                + StringUtils2.toStringOrNull(m5GHzBelowRSSI) + ";"
                + StringUtils2.toStringOrNull(m5GHzAboveRSSIAndLowPHYRate) + ";"
                + StringUtils2.toStringOrNull(mAgentRate) + ";"
                + StringUtils2.toStringOrNull(mAgentMcs) + ";"
                + StringUtils2.toStringOrNull(mAgentRssi) + ";"
                + StringUtils2.toStringOrNull(mAgentBand) + ";"
                + StringUtils2.toStringOrNull(mNumberOfAPIFailedCalls) + ";"
                + StringUtils2.toStringOrNull(mAgentRSSI) + ";"
                + StringUtils2.toStringOrNull(mAgentMCS);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mId is written first as a plain int. Every other field goes through writeValue, which
        // records a type tag with each value, so null readings survive the trip. This order must
        // match the read order in the Parcel constructor field for field.
        dest.writeInt(mId);
        dest.writeValue(mCPEModel);
        dest.writeValue(mCPEFirmwareVersion);
        dest.writeValue(mAgentUptime);
        dest.writeValue(mSerialNumber);
        dest.writeValue(mRebootNumber);
        dest.writeValue(mLineType);
        dest.writeValue(mPrimaryDnsServer);
        dest.writeValue(mSecondaryDnsServer);
        dest.writeValue(mIpAddress);
        dest.writeValue(mRxBandwidth);
        dest.writeValue(mRxLineSpeed);
        dest.writeValue(mRxLoadInPercent);
        dest.writeValue(mRxPacketsErrors);
        dest.writeValue(mRxPacketsDiscards);
        dest.writeValue(mTxBandwidth);
        dest.writeValue(mTxLineSpeed);
        dest.writeValue(mTxLoadInPercent);
        dest.writeValue(mTxPacketsErrors);
        dest.writeValue(mTxPacketsDiscards);
        dest.writeValue(mMemoryLoad);
        dest.writeValue(mCpuLoad);
        dest.writeValue(mLocalCRC);
        dest.writeValue(mRemoteCRC);
        dest.writeValue(mLocalHEC);
        dest.writeValue(mRemoteHEC);
        dest.writeValue(mActiveDevices);
        dest.writeValue(mWiFiDevices);
        dest.writeValue(m5GHzDevices);
        dest.writeValue(mEthernetDevices);
        dest.writeValue(mPLCDevices);
        dest.writeValue(m24GHzBelowRSSI);
        dest.writeValue(m24GHzAboveRSSIAndLowPHYRate);
        dest.writeValue(m5GHzBelowRSSI);
        dest.writeValue(m5GHzAboveRSSIAndLowPHYRate);
        dest.writeValue(mAgentRate);
        dest.writeValue(mAgentMcs);
        dest.writeValue(mAgentRssi);
        dest.writeValue(mAgentBand);
        dest.writeValue(mNumberOfAPIFailedCalls);
        dest.writeValue(mAgentRSSI);
        dest.writeValue(mAgentMCS);
    }

    /**
     * Rebuilds a part from a Parcel written by writeToParcel. The stream carries no field names,
     * so a reordered read shifts values: the casts then throw ClassCastException, or two fields of
     * the same type quietly swap.
     */
    protected GatewayKpiPart(Parcel in) {
        mId = in.readInt();
        // Passes this class's loader to readValue for its class lookups; each cast below must name
        // the type that writeToParcel wrote at that position.
        mCPEModel = (String) in.readValue(getClass().getClassLoader());
        mCPEFirmwareVersion = (String) in.readValue(getClass().getClassLoader());
        mAgentUptime = (Integer) in.readValue(getClass().getClassLoader());
        mSerialNumber = (String) in.readValue(getClass().getClassLoader());
        mRebootNumber = (Integer) in.readValue(getClass().getClassLoader());
        // The LineType value is read back the same way it was written, through readValue, as the
        // sixth value after the id.
        mLineType = (LineType) in.readValue(getClass().getClassLoader());
        mPrimaryDnsServer = (String) in.readValue(getClass().getClassLoader());
        mSecondaryDnsServer = (String) in.readValue(getClass().getClassLoader());
        mIpAddress = (String) in.readValue(getClass().getClassLoader());
        mRxBandwidth = (Long) in.readValue(getClass().getClassLoader());
        mRxLineSpeed = (Long) in.readValue(getClass().getClassLoader());
        mRxLoadInPercent = (Double) in.readValue(getClass().getClassLoader());
        mRxPacketsErrors = (Long) in.readValue(getClass().getClassLoader());
        mRxPacketsDiscards = (Long) in.readValue(getClass().getClassLoader());
        mTxBandwidth = (Long) in.readValue(getClass().getClassLoader());
        mTxLineSpeed = (Long) in.readValue(getClass().getClassLoader());
        mTxLoadInPercent = (Double) in.readValue(getClass().getClassLoader());
        mTxPacketsErrors = (Long) in.readValue(getClass().getClassLoader());
        mTxPacketsDiscards = (Long) in.readValue(getClass().getClassLoader());
        mMemoryLoad = (Double) in.readValue(getClass().getClassLoader());
        mCpuLoad = (Double) in.readValue(getClass().getClassLoader());
        mLocalCRC = (Long) in.readValue(getClass().getClassLoader());
        mRemoteCRC = (Long) in.readValue(getClass().getClassLoader());
        mLocalHEC = (Long) in.readValue(getClass().getClassLoader());
        mRemoteHEC = (Long) in.readValue(getClass().getClassLoader());
        mActiveDevices = (Integer) in.readValue(getClass().getClassLoader());
        mWiFiDevices = (Integer) in.readValue(getClass().getClassLoader());
        m5GHzDevices = (Integer) in.readValue(getClass().getClassLoader());
        mEthernetDevices = (Integer) in.readValue(getClass().getClassLoader());
        mPLCDevices = (Integer) in.readValue(getClass().getClassLoader());
        m24GHzBelowRSSI = (Integer) in.readValue(getClass().getClassLoader());
        m24GHzAboveRSSIAndLowPHYRate = (Integer) in.readValue(getClass().getClassLoader());
        m5GHzBelowRSSI = (Integer) in.readValue(getClass().getClassLoader());
        m5GHzAboveRSSIAndLowPHYRate = (Integer) in.readValue(getClass().getClassLoader());
        mAgentRate = (Integer) in.readValue(getClass().getClassLoader());
        mAgentMcs = (Integer) in.readValue(getClass().getClassLoader());
        mAgentRssi = (Integer) in.readValue(getClass().getClassLoader());
        mAgentBand = (String) in.readValue(getClass().getClassLoader());
        mNumberOfAPIFailedCalls = (Integer) in.readValue(getClass().getClassLoader());
        mAgentRSSI = (Integer) in.readValue(getClass().getClassLoader());
        mAgentMCS = (Integer) in.readValue(getClass().getClassLoader());
    }

    /**
     * Android finds this static field by name to rebuild parts from a Parcel; newArray only
     * allocates, and its slots start null.
     */
    public static final Parcelable.Creator<GatewayKpiPart> CREATOR = new Parcelable.Creator<GatewayKpiPart>() {
        @Override
        public GatewayKpiPart createFromParcel(Parcel in) {
            return new GatewayKpiPart(in);
        }

        @Override
        public GatewayKpiPart[] newArray(int size) {
            return new GatewayKpiPart[size];
        }
    };

    /**
     * Copies every value of the given part into this one (the id is kept)
     */
    public void copy(GatewayKpiPart part) {
        // Saves the id first, because the loop below overwrites every instance field, mId
        // included.
        int id = mId;
        // Walks only the fields declared in this class, not those of KpiPart; the order of
        // getDeclaredFields does not matter, because each field is set on its own.
        for (java.lang.reflect.Field field : GatewayKpiPart.class.getDeclaredFields()) {
            // Skips the static fields, which are shared by the class and final: the table and
            // column names, serialVersionUID and CREATOR.
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // The fields are private, but the caller is this class, so reflection allows the
            // access. Values are copied as references, not cloned. part must not be null, or
            // field.get throws NullPointerException.
            try {
                field.set(this, field.get(part));
            } catch (IllegalAccessException e) {
                // Turns the checked exception into an unchecked one, so copy needs no throws
                // clause.
                throw new IllegalStateException(e);
            }
        }
        // Restores the saved id so this part keeps its own row: if this part has id 5 and copies a
        // part with id 9, it still has id 5 afterwards.
        mId = id;
    }
}
