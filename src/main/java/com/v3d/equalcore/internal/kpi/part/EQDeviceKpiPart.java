/*
 * Describes the device and the measuring application at one moment (hardware, OS, storage, screen,
 * SIM and permission details) for storage as an ORMLite row and for output as one semicolon-joined
 * line from formatKpi. Most fields are both columns and line positions, with two exceptions:
 * mClusterIdError has no column and appears only in the line, and mConfigVersion is neither stored
 * nor printed. The agreement part is a separate row in its own table, linked by a foreign key and
 * created and reloaded together with this one. Callers fill the part through setters, and only a
 * few identity fields have getters.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "device_kpipart" table.
 */
@DatabaseTable(tableName = EQDeviceKpiPart.TABLE_NAME)
public class EQDeviceKpiPart extends KpiPart {

    public static final String TABLE_NAME = "device_kpipart";

    public static final String FIELD_ID = "device_part_id";

    /**
     * Together with the other fields, this part is filled by ORMLite through the no-argument
     * constructor when a row is read.
     */
    private static final long serialVersionUID = 1;

    /**
     * ORMLite assigns this generated key on insert; it is 0 until the part has been saved.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * Manufacturer, model, OS version, the dqa fields, SDK version and IMEI are the only values
     * with getters. The rest can be read back only through the row or the formatted line.
     */
    @DatabaseField(columnName = "device_manufacturer")
    private String mManufacturer;

    @DatabaseField(columnName = "device_model")
    private String mModel;

    @DatabaseField(columnName = "device_os_version")
    private String mOsVersion;

    @DatabaseField(columnName = "device_dqa_version_name")
    private String mDqaVersionName;

    @DatabaseField(columnName = "device_dqa_type")
    private String mDqaType;

    @DatabaseField(columnName = "device_sdk_version")
    private String mSdkVersion;

    @DatabaseField(columnName = "device_device_imei")
    private String mDeviceIMEI;

    @DatabaseField(columnName = "device_os_build")
    private Integer mOsBuild;

    @DatabaseField(columnName = "device_os_sdk_version")
    private Integer mOsSdkVersion;

    @DatabaseField(columnName = "device_kernel_version")
    private String mKernelVersion;

    @DatabaseField(columnName = "device_firmware")
    private String mFirmware;

    @DatabaseField(columnName = "device_type_allocation_code")
    private String mTypeAllocationCode;

    @DatabaseField(columnName = "device_device_uid")
    private String mDeviceUID;

    @DatabaseField(columnName = "device_dqa_version_code")
    private Integer mDqaVersionCode;

    @DatabaseField(columnName = "device_radio_layer_version")
    private String mRadioLayerVersion;

    /**
     * The three storage values are kept as given. Nothing here derives the relative free space
     * from the other two, so a caller has to set all three.
     */
    @DatabaseField(columnName = "device_internal_total_hdd_size")
    private Double mInternalTotalHddSize;

    @DatabaseField(columnName = "device_internal_free_hdd_space")
    private Double mInternalFreeHddSpace;

    @DatabaseField(columnName = "device_relative_free_internal_hdd_space")
    private Double mRelativeFreeInternalHddSpace;

    @DatabaseField(columnName = "device_application_name")
    private String mApplicationName;

    @DatabaseField(columnName = "device_application_provider")
    private Integer mApplicationProvider;

    /**
     * Integer columns such as this one, mMultiApp and mOptIn hold whatever code the caller sets;
     * no range is checked here.
     */
    @DatabaseField(columnName = "device_root")
    private Integer mRoot;

    @DatabaseField(columnName = "device_screen_height")
    private Integer mScreenHeight;

    @DatabaseField(columnName = "device_screen_width")
    private Integer mScreenWidth;

    /**
     * Screen height, width and density are stored exactly as the caller passes them, with no
     * conversion here.
     */
    @DatabaseField(columnName = "device_screen_density")
    private Integer mScreenDensity;

    @DatabaseField(columnName = "device_multi_app")
    private Integer mMultiApp;

    @DatabaseField(columnName = "device_opt_in")
    private Integer mOptIn;

    @DatabaseField(columnName = "device_device_number_of_sim_slot")
    private Integer mDeviceNumberOfSimSlot;

    /**
     * Both SIM counts are plain Integers set by the caller, and nothing here compares the current
     * count with the number of slots.
     */
    @DatabaseField(columnName = "device_current_sim_count")
    private Integer mCurrentSimCount;

    /** Version of the configuration the device runs; not stored. */
    private Long mConfigVersion;

    /**
     * Held as a Long, so a value wider than 32 bits is kept in full in both the column and the
     * formatted line.
     */
    @DatabaseField(columnName = "device_permissions")
    private Long mPermissions;

    private EQDeviceKpiPart.ClusterIdError mClusterIdError;

    /**
     * Foreign column holding the agreement part's id. With foreignAutoCreate, ORMLite inserts that
     * part first when its id is not yet set. With foreignAutoRefresh, it loads the part's full row
     * whenever this part is queried.
     */
    @DatabaseField(columnName = "device_agreement_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private AgreementKpiPart mAgreementKpiPart;

    public EQDeviceKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public void setManufacturer(String value) {
        mManufacturer = value;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String value) {
        mModel = value;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String value) {
        mOsVersion = value;
    }

    public String getDqaVersionName() {
        return mDqaVersionName;
    }

    public void setDqaVersionName(String value) {
        mDqaVersionName = value;
    }

    public String getDqaType() {
        return mDqaType;
    }

    public void setDqaType(String value) {
        mDqaType = value;
    }

    /**
     * The value lives only in memory; it has no column and no position in toString.
     */
    public void setConfigVersion(Long value) {
        mConfigVersion = value;
    }

    public String getSdkVersion() {
        return mSdkVersion;
    }

    public void setSdkVersion(String value) {
        mSdkVersion = value;
    }

    public String getDeviceIMEI() {
        return mDeviceIMEI;
    }

    public void setDeviceIMEI(String value) {
        mDeviceIMEI = value;
    }

    public void setOsBuild(Integer value) {
        mOsBuild = value;
    }

    public void setOsSdkVersion(Integer value) {
        mOsSdkVersion = value;
    }

    public void setKernelVersion(String value) {
        mKernelVersion = value;
    }

    public void setFirmware(String value) {
        mFirmware = value;
    }

    public void setTypeAllocationCode(String value) {
        mTypeAllocationCode = value;
    }

    public void setDeviceUID(String value) {
        mDeviceUID = value;
    }

    public void setDqaVersionCode(Integer value) {
        mDqaVersionCode = value;
    }

    public void setRadioLayerVersion(String value) {
        mRadioLayerVersion = value;
    }

    public void setInternalTotalHddSize(Double value) {
        mInternalTotalHddSize = value;
    }

    public void setInternalFreeHddSpace(Double value) {
        mInternalFreeHddSpace = value;
    }

    public void setRelativeFreeInternalHddSpace(Double value) {
        mRelativeFreeInternalHddSpace = value;
    }

    public void setApplicationName(String value) {
        mApplicationName = value;
    }

    public void setApplicationProvider(Integer value) {
        mApplicationProvider = value;
    }

    public void setRoot(Integer value) {
        mRoot = value;
    }

    public void setScreenHeight(Integer value) {
        mScreenHeight = value;
    }

    public void setScreenWidth(Integer value) {
        mScreenWidth = value;
    }

    public void setScreenDensity(Integer value) {
        mScreenDensity = value;
    }

    public void setMultiApp(Integer value) {
        mMultiApp = value;
    }

    public void setOptIn(Integer value) {
        mOptIn = value;
    }

    public void setDeviceNumberOfSimSlot(Integer value) {
        mDeviceNumberOfSimSlot = value;
    }

    public void setCurrentSimCount(Integer value) {
        mCurrentSimCount = value;
    }

    public void setPermissions(Long value) {
        mPermissions = value;
    }

    public void setClusterIdError(EQDeviceKpiPart.ClusterIdError value) {
        mClusterIdError = value;
    }

    /**
     * Passing an agreement part that has not been saved lets foreignAutoCreate insert it when this
     * part is created.
     */
    public void setAgreementKpiPart(AgreementKpiPart value) {
        mAgreementKpiPart = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Thirty-one values with thirty separators, in declaration order except that
        // mConfigVersion is left out. The line ends with the cluster id error and the agreement
        // part, both rendered through StringUtils2 like the rest. A reader of the line depends on
        // each position, so inserting a value in the middle shifts every later one.
        return StringUtils2.toStringOrNull(mManufacturer) + ";"
                + StringUtils2.toStringOrNull(mModel) + ";"
                + StringUtils2.toStringOrNull(mOsVersion) + ";"
                + StringUtils2.toStringOrNull(mDqaVersionName) + ";"
                + StringUtils2.toStringOrNull(mDqaType) + ";"
                + StringUtils2.toStringOrNull(mSdkVersion) + ";"
                + StringUtils2.toStringOrNull(mDeviceIMEI) + ";"
                + StringUtils2.toStringOrNull(mOsBuild) + ";"
                + StringUtils2.toStringOrNull(mOsSdkVersion) + ";"
                + StringUtils2.toStringOrNull(mKernelVersion) + ";"
                + StringUtils2.toStringOrNull(mFirmware) + ";"
                + StringUtils2.toStringOrNull(mTypeAllocationCode) + ";"
                + StringUtils2.toStringOrNull(mDeviceUID) + ";"
                + StringUtils2.toStringOrNull(mDqaVersionCode) + ";"
                + StringUtils2.toStringOrNull(mRadioLayerVersion) + ";"
                + StringUtils2.toStringOrNull(mInternalTotalHddSize) + ";"
                + StringUtils2.toStringOrNull(mInternalFreeHddSpace) + ";"
                + StringUtils2.toStringOrNull(mRelativeFreeInternalHddSpace) + ";"
                + StringUtils2.toStringOrNull(mApplicationName) + ";"
                + StringUtils2.toStringOrNull(mApplicationProvider) + ";"
                + StringUtils2.toStringOrNull(mRoot) + ";"
                + StringUtils2.toStringOrNull(mScreenHeight) + ";"
                + StringUtils2.toStringOrNull(mScreenWidth) + ";"
                + StringUtils2.toStringOrNull(mScreenDensity) + ";"
                + StringUtils2.toStringOrNull(mMultiApp) + ";"
                + StringUtils2.toStringOrNull(mOptIn) + ";"
                + StringUtils2.toStringOrNull(mDeviceNumberOfSimSlot) + ";"
                + StringUtils2.toStringOrNull(mCurrentSimCount) + ";"
                + StringUtils2.toStringOrNull(mPermissions) + ";"
                + StringUtils2.toStringOrNull(mClusterIdError) + ";"
                + StringUtils2.toStringOrNull(mAgreementKpiPart);
    }

    /** Result of the computation of the cluster id */
    public enum ClusterIdError {
        /**
         * Declaration order sets each constant's ordinal(), so any code that stores or compares
         * ordinals relies on SUCCESS staying first.
         */
        SUCCESS,
        MISSING_PERMISSION,
        INVALID_IMEI,
        MISSING_ALGORITHM
    }
}
