/*
 * Describes the host app for JSON and logging, filled either by the four-argument constructor or
 * by the Application constructor. The Application constructor reads the package info, the
 * debuggable flag, values from the manifest meta-data and the first signing signature. Apart from
 * the signature step, failed lookups leave the affected field null instead of throwing.
 * globalUserKey is set only by the four-argument constructor.
 */
package com.misarel.sdk.androidlib.env;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;

import java.io.Serializable;

public class AppInfo implements RestObject, Serializable
{
    @JsonProperty @Loggable
    private String name;
    @JsonProperty @Loggable
    private String version;
    @JsonProperty @Loggable
    private Integer build;
    @JsonProperty @Loggable
    private String buildType;
    @JsonProperty @Loggable
    private String commit;
    @JsonProperty @Loggable
    private String applicationId;
    @JsonProperty @Loggable
    private String adMobId;
    @JsonProperty @Loggable
    private String appSignature;
    // Not @Loggable and not serialized.
    private String globalUserKey;

    /**
     * Sets only these four fields, so name, buildType, commit, adMobId and appSignature stay null.
     */
    public AppInfo(String applicationId, String version, Integer build, String globalUserKey)
    {
        this.applicationId = applicationId;
        this.version = version;
        this.build = build;
        this.globalUserKey = globalUserKey;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {

        return version;
    }

    public Integer getBuild()
    {

        return build;
    }

    public String getBuildType()
    {
        return buildType;
    }

    public String getCommit()
    {
        return commit;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public String getAdMobId()
    {
        return adMobId;
    }

    public String getGlobalUserKey()
    {
        return globalUserKey;
    }

    /**
     * Leaves every field null.
     */
    public AppInfo() {}
    public AppInfo(Application app)
    {
        // Read from the manifest meta-data, so it is null when the key is absent.
        name = getMetadata(app, "com.misarel.APP_NAME");
        try
        {
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            version = packageInfo.versionName;
            // A versionCode of 0 is stored as null, so an unset code is not reported as build 0.
            build = packageInfo.versionCode == 0 ? null : packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            // nop
        }
        // Determine if it's a debug or release build
        ApplicationInfo appInfo = app.getApplicationContext().getApplicationInfo();
        // an app is 'debug' if FLAG_DEBUGGABLE (2) is set
        buildType = 0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)? "debug": "release";

        // An empty commit value counts as absent and leaves commit null.
        String c = getMetadata(app, "com.misarel.APP_COMMIT");
        if (c != null && !"".equals(c))
            commit = c;

        // Uses the package name of the application context, not anything from the meta-data.
        applicationId = app.getApplicationContext().getPackageName();
        adMobId = getMetadata(app, "com.google.android.gms.ads.APPLICATION_ID");
        // Signature extractor
        appSignature = new AppSignatureHelper(app).getAppSignatures().get(0);
    }

    /**
     * Returns null when the application has no meta-data bundle, when the key is missing, or when
     * the lookup throws. A value of a non-string type also comes back as null from
     * Bundle.getString.
     */
    public static String getMetadata(Application app, String key)
    {
        try
        {
            Bundle b = app.getPackageManager()
                .getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA)
                .metaData;
            if (b != null)
                return b.getString(key);
        }
        catch(Exception e)
        {
            // nop
        }
        return null;
    }
}
