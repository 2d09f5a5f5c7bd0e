/*
 * Extends BaseReport with configuration, source and system-state sections. The constructor takes
 * title, subtitle and device context from ConfigProvider2 and passes a fixed decoded kind upward.
 * toJson builds the base object first, then adds the application-info, device-report and
 * system-state sections, a report value and a constant. Further keys are added only when their
 * values are non-null or a FlagChecker test passes.
 */
package com.zallador.talsec.security;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExtendedReport extends BaseReport {
    public static final String KEY_CONFIG_INFO = StringDecoder.decode("");
    public static final String KEY_SOURCE_INFO = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_SYSTEM_INFO = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_REPORT_VALUE = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_REPORT_CONSTANT = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_DETAILS_EXTRA = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_OPTIONAL_VALUE = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_FLAGGED_VALUE = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_EXTRA = StringDecoder.decode(StringDecoder.unwrap(""));
    public final ConfigProvider2 config;
    public final SecurityState systemInfo;
    public final AppInfo2 sourceInfo;
    public final String extra;

    public ExtendedReport(@NonNull final ConfigProvider2 config,
                          @NonNull final AppInfo2 sourceInfo,
                          @NonNull final SecurityState systemInfo,
                          @Nullable final String extra) {
        // The super call has to come first, so the base fields are taken from config before this
        // class stores its own. A null config throws here.
        super(StringDecoder.decode(""), config.getTitle(), config.getSubtitle(), config.getDeviceContext());
        this.config = config;
        this.sourceInfo = sourceInfo;
        this.systemInfo = systemInfo;
        this.extra = extra;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        final JSONObject superEvent = super.toJson();
        // Both builders are created on every call, so these sections are recomputed each time the
        // report is serialized.
        superEvent.put(StringDecoder.decode(""), new AppInfoBuilder().build(config));
        superEvent.put(StringDecoder.decode(StringDecoder.unwrap("")), new DeviceReportBuilder().buildReport(sourceInfo));
        superEvent.put(StringDecoder.decode(StringDecoder.unwrap("")), systemInfo.toJson());
        superEvent.put(StringDecoder.decode(StringDecoder.unwrap("")), config.getReportValue());
        superEvent.put(StringDecoder.decode(StringDecoder.unwrap("")), StringDecoder.decode(StringDecoder.unwrap("")));
        // getDetails() is called twice and must not return null. Its extra value is written only
        // when non-null.
        if (config.getDetails().getExtra() != null) {
            superEvent.put(StringDecoder.decode(StringDecoder.unwrap("")), config.getDetails().getExtra());
        }
        if (config.getOptionalValue() != null) {
            superEvent.put(StringDecoder.decode(StringDecoder.unwrap("")), config.getOptionalValue());
        }

        // The flagged key is added only when FlagChecker.matches reports a match for the decoded
        // value.
        if (FlagChecker.matches("", StringDecoder.decode(StringDecoder.unwrap(""))) && StringDecoder.decode(StringDecoder.unwrap("")) != null) {
            superEvent.put(StringDecoder.decode(StringDecoder.unwrap("")), StringDecoder.decode(StringDecoder.unwrap("")));
        }
        // extra is written only when this second flag check passes and extra is non-null, so a
        // null extra never produces a key.
        if (FlagChecker.matches("", StringDecoder.decode(StringDecoder.unwrap("")))) {
            if (extra != null)
                superEvent.put(StringDecoder.decode(StringDecoder.unwrap("")), extra);
        }
        return superEvent;
    }
}
