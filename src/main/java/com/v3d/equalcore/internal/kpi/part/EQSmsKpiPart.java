package com.v3d.equalcore.internal.kpi.part;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * SmsKpi part
 * SMS KPI part contain all information needed for the tests and measurements
 * on a SMS.
 */
@SuppressWarnings({"WeakerAccess"})
@DatabaseTable(tableName = "sms_kpipart")
public class EQSmsKpiPart extends KpiPart {

    /**
     * Name of database's table
     */
    public static final String TABLE_NAME = "sms_kpipart";
    /**
     * Name of database's ID column on the table
     */
    public static final String FIELD_ID = "sms_part_id";

    private static final long serialVersionUID = 1;

    // These are the values stored in mDirection, but the field itself accepts any Integer.
    public static final int DIRECTION_INCOMING = 1;
    public static final int DIRECTION_OUTGOING = 2;

    /**
     * Sent successfully
     */
    public static final int END_ID_SUCCESS = 1;
    /**
     * Failure
     */
    public static final int END_ID_FAIL = 2;
    /**
     * Timeout
     */
    public static final int END_ID_TIMEOUT = 4;
    /**
     * Canceled
     */
    public static final int END_ID_CANCEL = 5;

    /**
     * Id
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * Cause of the end
     */
    @DatabaseField(columnName = "sms_end_id")
    private Integer mEndId = null;

    @DatabaseField(columnName = "sms_extended_code")
    private Integer mExtendedCode = null;

    /**
     * Failure code
     */
    @DatabaseField(columnName = "sms_terminaison_code")
    private String mTerminaisonCode = null;

    /**
     * Incoming (1) or outgoing (2)
     */
    @DatabaseField(columnName = "sms_direction")
    private Integer mDirection = null;

    /**
     * Size of the SMS
     */
    @DatabaseField(columnName = "sms_size")
    private Long mSize = null;

    /**
     * Number of parts
     */
    @DatabaseField(columnName = "sms_parts")
    private Integer mParts = null;

    /**
     * Number of successfully sent parts
     */
    @DatabaseField(columnName = "sms_parts_success")
    private Integer mPartsSuccess = null;

    /**
     * Network retries
     */
    @DatabaseField(columnName = "sms_network_retries")
    private Integer mNetworkRetries = null;

    /**
     * Application retries
     */
    @DatabaseField(columnName = "sms_retries")
    private Integer mRetries = null;

    /**
     * Called numbers
     */
    @DatabaseField(columnName = "sms_phone_number")
    private String mPhoneNumber = null;

    /**
     * Short code
     */
    @DatabaseField(columnName = "sms_short_code")
    private Integer mShortCode = null;

    /**
     * Transfer time
     */
    @DatabaseField(columnName = "sms_transfer_time")
    private Long mTransferTime = null;

    /**
     * E2E time (end-to-end)
     */
    @DatabaseField(columnName = "sms_e2e_time")
    private Long mE2eTime = null;

    /**
     * Connection time from the device
     */
    @DatabaseField(columnName = "sms_device_connection_time")
    private Long mDeviceConnectionTime = null;

    /**
     * Connection time from the network
     */
    @DatabaseField(columnName = "sms_network_connection_time")
    private Long mNetworkConnectionTime = null;

    /**
     * Consumed time
     */
    @DatabaseField(columnName = "sms_consumed_time")
    private Long mConsumedTime = null;

    /**
     * Timeout value
     */
    @DatabaseField(columnName = "sms_timeout")
    private Integer mTimeout = null;

    /**
     * Empty constructor
     */
    public EQSmsKpiPart() {

    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * Cause of the end
     *
     * @return the indicator of end id
     */
    public Integer getEndId() {
        return mEndId;
    }

    /**
     * Error code
     *
     * @return the error code
     */
    public Integer getExtendedCode() {
        return mExtendedCode;
    }

    /**
     * Failure code
     *
     * @return the string code
     */
    public String getTerminaisonCode() {
        return mTerminaisonCode;
    }

    /**
     * Incoming (1) or outgoing (2)
     *
     * @return the indicator of the direction
     */
    public Integer getDirection() {
        return mDirection;
    }

    /**
     * Size of the SMS
     *
     * @return sms size, 0 if not set
     */
    public Long getSize() {
        // The plain getters map an unset field to 0, or to backslash-N for the phone number, so
        // they cannot tell unset from a real zero. The getProto variants keep that difference.
        if (mSize != null) {
            return mSize;
        }
        return 0L;
    }

    /**
     * Number of parts
     *
     * @return number of parts, 0 if not set
     */
    public Integer getParts() {
        if (mParts != null) {
            return mParts;
        }
        return 0;
    }

    /**
     * Number of successfully sent parts
     *
     * @return number of parts success, 0 if not set
     */
    public Integer getPartsSuccess() {
        if (mPartsSuccess != null) {
            return mPartsSuccess;
        }
        return 0;
    }

    /**
     * Network retries
     *
     * @return number of retries, 0 if not set
     */
    public Integer getNetworkRetries() {
        if (mNetworkRetries != null) {
            return mNetworkRetries;
        }
        return 0;
    }

    /**
     * Application retries
     *
     * @return number of retries, 0 if not set
     */
    public Integer getRetries() {
        if (mRetries != null) {
            return mRetries;
        }
        return 0;
    }

    /**
     * Called numbers
     *
     * @return phone numbers, "\N" if not set
     */
    public String getPhoneNumber() {
        if (mPhoneNumber != null) {
            return mPhoneNumber;
        }
        // When unset, this returns the two-character text backslash-N rather than null.
        return "\\N";
    }

    /**
     * Short code
     *
     * @return the short code, 0 if not set
     */
    public Integer getShortCode() {
        if (mShortCode != null) {
            return mShortCode;
        }
        return 0;
    }

    /**
     * Transfer time
     *
     * @return sms transfer time, 0 if not set
     */
    public Long getTransferTime() {
        if (mTransferTime != null) {
            return mTransferTime;
        }
        return 0L;
    }

    /**
     * E2E time
     *
     * @return sms e2e time, 0 if not set
     */
    public Integer getE2eTime() {
        // intValue() narrows the stored long, so a value above Integer.MAX_VALUE wraps: 3000000000
        // becomes -1294967296. The device and network connection time getters narrow the same way.
        if (mE2eTime != null) {
            return mE2eTime.intValue();
        }
        return 0;
    }

    /**
     * Connection time from the device
     *
     * @return the device connection time, 0 if not set
     */
    public Integer getDeviceConnectionTime() {
        if (mDeviceConnectionTime != null) {
            return mDeviceConnectionTime.intValue();
        }
        return 0;
    }

    /**
     * Connection time from the network
     *
     * @return the network connection time, 0 if not set
     */
    public Integer getNetworkConnectionTime() {
        if (mNetworkConnectionTime != null) {
            return mNetworkConnectionTime.intValue();
        }
        return 0;
    }

    /**
     * Consumed time
     *
     * @return sms consumed time, 0 if not set
     */
    public Long getConsumedTime() {
        if (mConsumedTime != null) {
            return mConsumedTime;
        }
        return 0L;
    }

    /**
     * Timeout value
     *
     * @return the timeout value, 0 if not set
     */
    public Integer getTimeout() {
        if (mTimeout != null) {
            return mTimeout;
        }
        return 0;
    }

    /**
     * Change the cause of the end.<br>
     * Valid values: {@link EQSmsKpiPart#END_ID_SUCCESS}, {@link EQSmsKpiPart#END_ID_FAIL}, {@link EQSmsKpiPart#END_ID_TIMEOUT},
     * {@link EQSmsKpiPart#END_ID_CANCEL}
     *
     * @param endId indicator of end id
     * @see EQSmsKpiPart
     */
    public void setEndId(Integer endId) {
        mEndId = endId;
    }

    /**
     * Change the error code
     *
     * @param code error code
     */
    public void setExtendedCode(Integer code) {
        mExtendedCode = code;
    }

    /**
     * Change the failure code
     *
     * @param terminaisonCode string code
     */
    public void setTerminaisonCode(String terminaisonCode) {
        mTerminaisonCode = terminaisonCode;
    }

    /**
     * Change the status DIRECTION_INCOMING(1) or DIRECTION_OUTGOING(2)
     *
     * @param direction indicator of the direction
     */
    public void setDirection(Integer direction) {
        mDirection = direction;
    }

    /**
     * Change the size of the SMS
     *
     * @param size sms size
     */
    public void setSize(Long size) {
        mSize = size;
    }

    /**
     * Change the number of parts
     *
     * @param parts number of parts
     */
    public void setParts(Integer parts) {
        mParts = parts;
    }

    /**
     * Change the number of successfully sent parts
     *
     * @param partsSuccess number of parts success
     */
    public void setPartsSuccess(Integer partsSuccess) {
        mPartsSuccess = partsSuccess;
    }

    /**
     * Change the number of network retries
     *
     * @param networkRetries number of network retries
     */
    public void setNetworkRetries(Integer networkRetries) {
        mNetworkRetries = networkRetries;
    }

    /**
     * Add one to the network retries parameter
     */
    public void incNetworkRetries() {
        // An unset counter starts at 0, so the first call yields 1.
        if (mNetworkRetries == null) {
            mNetworkRetries = 0;
        }
        mNetworkRetries++;
    }

    /**
     * Change the number of application retries
     *
     * @param retries number of retries
     */
    public void setRetries(Integer retries) {
        if (mRetries == null) {
            mRetries = 0;
        }
        mRetries = retries;
    }

    /**
     * Add one to the application retries parameter
     */
    public void incRetries() {
        // As with incNetworkRetries, the first call on an unset counter yields 1.
        if (mRetries == null) {
            mRetries = 0;
        }
        mRetries++;
    }

    /**
     * Change the called numbers
     *
     * @param phoneNumber phone numbers
     */
    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * Change the short code
     *
     * @param shortCode the short code
     */
    public void setShortCode(Integer shortCode) {
        mShortCode = shortCode;
    }

    /**
     * Change the transfer time
     *
     * @param transferTime the transfer time
     */
    public void setTransferTime(Long transferTime) {
        mTransferTime = transferTime;
    }

    /**
     * Change the E2E time
     *
     * @param E2eTime the E2E time
     */
    public void setE2eTime(Long E2eTime) {
        mE2eTime = E2eTime;
    }

    /**
     * Change the connection time from the device
     *
     * @param deviceConnectionTime the device connection time
     */
    public void setDeviceConnectionTime(Long deviceConnectionTime) {
        mDeviceConnectionTime = deviceConnectionTime;
    }

    /**
     * Change the connection time from the network
     *
     * @param networkConnectionTime the network connection time
     */
    public void setNetworkConnectionTime(Long networkConnectionTime) {
        mNetworkConnectionTime = networkConnectionTime;
    }

    /**
     * Change the consumed time
     *
     * @param consumedTime the consumed time
     */
    public void setConsumedTime(Long consumedTime) {
        mConsumedTime = consumedTime;
    }

    /**
     * Change the timeout value
     *
     * @param timeout the timeout value
     */
    public void setTimeout(Integer timeout) {
        mTimeout = timeout;
    }

    /*--------------------------------------
    Using Proto
    ------------------------------------*/

    @Nullable
    public Integer getProtoEndId() {
        // The getProto variants return null for unset values, unlike the plain getters, which
        // substitute 0.
        return mEndId;
    }

    @Nullable
    public Integer getProtoExtendedCode() {
        return mExtendedCode;
    }

    @Nullable
    public String getProtoTerminaisonCode() {
        return mTerminaisonCode;
    }

    @Nullable
    public Integer getProtoDirection() {
        return mDirection;
    }

    @Nullable
    public Long getProtoSize() {
        return mSize;
    }

    @Nullable
    public Integer getProtoParts() {
        return mParts;
    }

    @Nullable
    public Integer getProtoPartsSuccess() {
        return mPartsSuccess;
    }

    @Nullable
    public Integer getProtoNetworkRetries() {
        return mNetworkRetries;
    }

    @Nullable
    public Integer getProtoRetries() {
        return mRetries;
    }

    @Nullable
    public String getProtoPhoneNumber() {
        return mPhoneNumber;
    }

    @Nullable
    public Integer getProtoShortCode() {
        return mShortCode;
    }

    @Nullable
    public Long getProtoTransferTime() {
        return mTransferTime;
    }

    @Nullable
    public Integer getProtoE2eTime() {
        // Narrowed to int like getE2eTime, with the same wrap above Integer.MAX_VALUE, but null
        // stays null.
        if (mE2eTime != null) {
            return mE2eTime.intValue();
        }
        return null;
    }

    @Nullable
    public Integer getProtoDeviceConnectionTime() {
        if (mDeviceConnectionTime != null) {
            return mDeviceConnectionTime.intValue();
        }
        return null;
    }

    @Nullable
    public Integer getProtoNetworkConnectionTime() {
        if (mNetworkConnectionTime != null) {
            return mNetworkConnectionTime.intValue();
        }
        return null;
    }

    @Nullable
    public Long getProtoConsumedTime() {
        return mConsumedTime;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    /**
     * To String
     *
     * @return the String
     */
    @Override
    public String toString() {
        // Sixteen semicolon-separated values in field declaration order; the timeout is not
        // included. They are read from the raw fields, so unset values go through toStringOrNull
        // instead of the 0 defaults. Reordering them changes the line that formatKpi() returns.
        return
                StringUtils2.toStringOrNull(mEndId) + ";"
                        + StringUtils2.toStringOrNull(mExtendedCode) + ";"
                        + StringUtils2.toStringOrNull(mTerminaisonCode) + ";"
                        + StringUtils2.toStringOrNull(mDirection) + ";"
                        + StringUtils2.toStringOrNull(mSize) + ";"
                        + StringUtils2.toStringOrNull(mParts) + ";"
                        + StringUtils2.toStringOrNull(mPartsSuccess) + ";"
                        + StringUtils2.toStringOrNull(mNetworkRetries) + ";"
                        + StringUtils2.toStringOrNull(mRetries) + ";"
                        + StringUtils2.toStringOrNull(mPhoneNumber) + ";"
                        + StringUtils2.toStringOrNull(mShortCode) + ";"
                        + StringUtils2.toStringOrNull(mTransferTime) + ";"
                        + StringUtils2.toStringOrNull(mE2eTime) + ";"
                        + StringUtils2.toStringOrNull(mDeviceConnectionTime) + ";"
                        + StringUtils2.toStringOrNull(mNetworkConnectionTime) + ";"
                        + StringUtils2.toStringOrNull(mConsumedTime);
    }
}
