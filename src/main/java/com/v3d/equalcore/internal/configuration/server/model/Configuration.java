/*
 * Gson model of the portal's configuration section, filled through SerializedName keys and exposed
 * only through getters, with no setters or logic. Fields fall into three groups. Scalar settings
 * stay 0, false or null when absent. Sections or constants with an initial value keep it when
 * their key is missing. The other sections stay null and must be null-checked.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaires;
import com.v3d.equalcore.internal.configuration.server.model.mscore.Mscore;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmApplicationUsage;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmCoverage;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmHandsFree;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmIsho;
import com.v3d.equalcore.internal.configuration.server.model.slm.Voice;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatistics;
import com.v3d.equalcore.internal.configuration.server.model.survey.Surveys;
import com.v3d.equalcore.internal.configuration.server.model.tbm.TimeBasedMonitoring;
import java.net.URL;

/**
 * The "configuration" part of the portal's answer: the agent's settings and one section per service.
 */
public class Configuration {

    /**
     * Read as a long, so versions beyond the int range are kept; 0 when the key is missing.
     */
    @Expose
    @SerializedName(value = "version")
    private long version;

    /**
     * Both ids stay 0 when absent, so a 0 cannot be told apart from a missing key.
     */
    @Expose
    @SerializedName(value = "campaignid")
    private int campaignid;

    @Expose
    @SerializedName(value = "groupid")
    private int groupId;

    /**
     * Plain int from the "interval" key, separate from the comlink and spooler Interval sections
     * below.
     */
    @Expose
    @SerializedName(value = "interval")
    private int interval;

    @Expose
    @SerializedName(value = "loglevel")
    private int loglevel;

    /**
     * These three URLs are parsed with Gson's built-in URL handling, so malformed text ends in a
     * parse exception instead of a null field.
     */
    @Expose
    @SerializedName(value = "logurl")
    private URL logurl;

    @Expose
    @SerializedName(value = "portalurl")
    private URL portalurl;

    @Expose
    @SerializedName(value = "confurlforcehttp")
    private boolean confurlforcehttp;

    @Expose
    @SerializedName(value = "dqatype")
    private String dqatype;

    /**
     * dqatype, dqalastversion and dqaurl are independent fields; nothing here checks that they are
     * set together.
     */
    @Expose
    @SerializedName(value = "dqalastversion")
    private int dqalastversion;

    @Expose
    @SerializedName(value = "dqaurl")
    private URL dqaurl;

    /**
     * If the value goes through ClusterStatusAdapter, unknown text also becomes MASTER, so a
     * missing key and a bad value look the same.
     */
    @Expose
    @SerializedName(value = "clusterstatus")
    private ClusterStatus clusterStatus = ClusterStatus.MASTER;

    /**
     * INACTIVE is kept when the key is missing.
     */
    @Expose
    @SerializedName(value = "licensestateidle")
    private EQLicenseStateIdle licenseStateIdle = EQLicenseStateIdle.INACTIVE;

    @Expose
    @SerializedName(value = "kpinotificationsize")
    private int kpinotificationsize;

    @Expose
    @SerializedName(value = "kpinotificationtime")
    private int kpinotificationtime;

    /**
     * An int read from "gpsstatus", separate from the Gps section under "gps".
     */
    @Expose
    @SerializedName(value = "gpsstatus")
    private int gpsStatus;

    /**
     * Initialised, like gps, batteryProtection and dataCollect, so these getters return an object
     * even when their key is missing; the other sections return null then.
     */
    @Expose
    @SerializedName(value = "license")
    private License license = new License();

    /**
     * comlink and spooler share the Interval type but are read from separate keys into separate
     * objects.
     */
    @Expose
    @SerializedName(value = "comlink")
    private Interval comlink;

    @Expose
    @SerializedName(value = "spooler")
    private Interval spooler;

    @Expose
    @SerializedName(value = "boot")
    private Boot boot;

    @Expose
    @SerializedName(value = "spoolerlimit")
    private SpoolerLimit spoolerLimit;

    /**
     * Same Gps type as the gps of BootLocation, but a separate instance read from the top-level
     * "gps" key.
     */
    @Expose
    @SerializedName(value = "gps")
    private Gps gps = new Gps();

    @Expose
    @SerializedName(value = "batteryprotection")
    private BatteryProtection batteryProtection = new BatteryProtection();

    @Expose
    @SerializedName(value = "smsenrichment")
    private SmsEnrichment smsEnrichment;

    @Expose
    @SerializedName(value = "scheduling")
    private Scheduling scheduling;

    @Expose
    @SerializedName(value = "transitions")
    private Transitions transitions;

    @Expose
    @SerializedName(value = "datacollect")
    private DataCollect dataCollect = new DataCollect();

    @Expose
    @SerializedName(value = "wifi")
    private Wifi wifi;

    /**
     * Voice comes from the slm model package, not the generic SlmSection used by the next four
     * keys.
     */
    @Expose
    @SerializedName(value = "voice")
    private Voice voice;

    @Expose
    @SerializedName(value = "sms")
    private SlmSection sms;

    @Expose
    @SerializedName(value = "mms")
    private SlmSection mms;

    /**
     * The JSON key is "data" while the field and getter are named pdp.
     */
    @Expose
    @SerializedName(value = "data")
    private SlmSection pdp;

    @Expose
    @SerializedName(value = "netstat")
    private SlmSection netstat;

    @Expose
    @SerializedName(value = "isho")
    private Isho isho;

    @Expose
    @SerializedName(value = "coverage")
    private Coverage coverage;

    @Expose
    @SerializedName(value = "application")
    private Application application;

    @Expose
    @SerializedName(value = "handsfree")
    private HandsFree handsFree;

    @Expose
    @SerializedName(value = "timebasedmonitoring")
    private TimeBasedMonitoring timebasedmonitoring;

    @Expose
    @SerializedName(value = "event_questionnaires")
    private EventQuestionnaires eventQuestionnaires;

    @Expose
    @SerializedName(value = "ticket")
    private Ticket ticket;

    @Expose
    @SerializedName(value = "application_statistics")
    private ApplicationStatistics applicationStatistics;

    /**
     * The "scenarios" key is parsed as FieldTests; the field and getter follow the type, not the
     * key.
     */
    @Expose
    @SerializedName(value = "scenarios")
    private FieldTests fieldTests;

    @Expose
    @SerializedName(value = "chainedtests")
    private ChainedTests chainedTests;

    @Expose
    @SerializedName(value = "mscore")
    private Mscore mscore;

    @Expose
    @SerializedName(value = "surveys")
    private Surveys surveys;

    /**
     * Getters return the stored values directly, so callers share the same section objects; URL
     * and optional section getters can return null.
     */
    public long getVersion() {
        return version;
    }

    public int getCampaignid() {
        return campaignid;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getInterval() {
        return interval;
    }

    public int getLoglevel() {
        return loglevel;
    }

    public URL getLogurl() {
        return logurl;
    }

    public URL getPortalurl() {
        return portalurl;
    }

    public boolean isConfurlforcehttp() {
        return confurlforcehttp;
    }

    public String getDqatype() {
        return dqatype;
    }

    public int getDqalastversion() {
        return dqalastversion;
    }

    public URL getDqaurl() {
        return dqaurl;
    }

    /**
     * Returns MASTER when the key was missing, since the field initialiser is left in place then.
     */
    public ClusterStatus getClusterStatus() {
        return clusterStatus;
    }

    public EQLicenseStateIdle getLicenseStateIdle() {
        return licenseStateIdle;
    }

    public int getKpinotificationsize() {
        return kpinotificationsize;
    }

    public int getKpinotificationtime() {
        return kpinotificationtime;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    /**
     * Not null on a missing key: the License created with this object is returned.
     */
    public License getLicense() {
        return license;
    }

    public Interval getComlink() {
        return comlink;
    }

    public Interval getSpooler() {
        return spooler;
    }

    public Boot getBoot() {
        return boot;
    }

    public SpoolerLimit getSpoolerLimit() {
        return spoolerLimit;
    }

    public Gps getGps() {
        return gps;
    }

    public BatteryProtection getBatteryProtection() {
        return batteryProtection;
    }

    public SmsEnrichment getSmsEnrichment() {
        return smsEnrichment;
    }

    /**
     * Null when no scheduling key was sent, unlike getGps and getBatteryProtection above it.
     */
    public Scheduling getScheduling() {
        return scheduling;
    }

    public Transitions getTransitions() {
        return transitions;
    }

    public DataCollect getDataCollect() {
        return dataCollect;
    }

    public Wifi getWifi() {
        return wifi;
    }

    public Voice getVoice() {
        return voice;
    }

    public SlmSection getSms() {
        return sms;
    }

    public SlmSection getMms() {
        return mms;
    }

    /**
     * Returns the SlmSection under "data"; there is no getData.
     */
    public SlmSection getPdp() {
        return pdp;
    }

    public SlmSection getNetstat() {
        return netstat;
    }

    public Isho getIsho() {
        return isho;
    }

    public Coverage getCoverage() {
        return coverage;
    }

    public Application getApplication() {
        return application;
    }

    public HandsFree getHandsFree() {
        return handsFree;
    }

    public TimeBasedMonitoring getTimebasedmonitoring() {
        return timebasedmonitoring;
    }

    public EventQuestionnaires getEventQuestionnaires() {
        return eventQuestionnaires;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public ApplicationStatistics getApplicationStatistics() {
        return applicationStatistics;
    }

    /**
     * Null when the configuration sends no "scenarios" key.
     */
    public FieldTests getFieldTests() {
        return fieldTests;
    }

    public ChainedTests getChainedTests() {
        return chainedTests;
    }

    public Mscore getMscore() {
        return mscore;
    }

    /**
     * Null when the "surveys" key is absent.
     */
    public Surveys getSurveys() {
        return surveys;
    }
}
