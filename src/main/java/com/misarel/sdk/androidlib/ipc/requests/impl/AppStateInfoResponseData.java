/*
 * Carries an app's name, package name, version name and icon as serializable IPC response data.
 * The sending side calls populateCommonAppFields to read these from a Context and store the icon
 * as PNG bytes. Only the JSON-mapped fields travel, and the receiving side rebuilds the icon
 * Bitmap from those bytes on the first getAppIconBitmap call. setAppIconBitmap keeps the bytes and
 * the cached Bitmap in step.
 */
package com.misarel.sdk.androidlib.ipc.requests.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.android.BitmapOps;
import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.debugUtil.ToStringBuilder;
import com.misarel.sdk.androidlib.ipc.MisarelIpcExceptions;
import com.misarel.sdk.androidlib.ipc.MisarelIpcIntentSerializable;

/**
 * Object to hold app state info sent as IPC response data.
 */
public final class AppStateInfoResponseData implements
        MisarelIpcIntentSerializable {

    @JsonProperty
    private String appName;

    @JsonProperty
    private String appPackageName;

    @JsonProperty
    private String appVersionName;

    /**
     * Byte array representation of app icon
     */
    @JsonProperty
    private byte[] appIconByteArray;


    /**
     * Bitmap version of app icon - {@link #setAppIconBitmap(Bitmap bitmap )}
     */
    @JsonIgnore
    private transient Bitmap appIconBitmap;

    /**
     * Public and not set by populateCommonAppFields; callers fill it directly.
     */
    @JsonProperty
    public String globalMisarelUserKey;

    @JsonProperty
    public Integer addapptrTestAccountId;

    public String getAppName() {
        return appName;
    } // getAppName

    public String getAppPackageName() {
        return appPackageName;
    } // getAppPackageName

    public String getAppVersionName() {
        return appVersionName;
    } // getAppVersionName

    public Bitmap getAppIconBitmap() {
        // Decodes lazily and caches. Where only the bytes were deserialized, the first call pays
        // for the decode and later calls reuse the Bitmap. Returns null when there are no icon
        // bytes.
        if (null == appIconBitmap && null != appIconByteArray) appIconBitmap = BitmapOps.decodeFrom(this.appIconByteArray);
        return appIconBitmap;
    } // getAppIconBitmap

    public void populateCommonAppFields(Context context) {
        // get app name
        this.appName = ContextOps.getApplicationName(context);
        // get app package name
        this.appPackageName = context.getPackageName();
        // get app version name
        this.appVersionName =  ContextOps.getVersionNameFrom(context);
        // get app icon
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // Maximum dimension handed to the icon rendering helper.
            int maxDimensionSize = 256;
            setAppIconBitmap(BitmapOps.createFromVectorDrawableWithMaxDimensionSize(icon, maxDimensionSize));
        } catch (Exception e) {
            // Any failure while reading or rendering the icon clears both icon fields, so no stale
            // icon is sent. The name, package and version set above stay filled.
            setAppIconBitmap(null);
            MisarelIpcExceptions.onExceptionCaught(e);
        }
    } // populateCommonAppFields

    @NonNull
    @Override
    public String toString() {
        // Reports only the icon byte count, or N/A, never the bytes themselves; the two public
        // fields are left out.
        return new ToStringBuilder()
                .setRepresentedClass(AppStateInfoResponseData.class)
                .appendProperty("appName", this.appName)
                .appendProperty("appPackageName", this.appPackageName)
                .appendProperty("appVersionName", this.appVersionName)
                .appendProperty("appIconByteArray.length", (null == this.appIconByteArray ? "N/A" : this.appIconByteArray.length))
                .toString();
    } // toString

    private void setAppIconBitmap(Bitmap bitmap) {
        // PNG is lossless, so the quality 100 has no effect. A null bitmap clears the bytes so
        // both fields agree.
        this.appIconByteArray = ( bitmap == null ? null : BitmapOps.compress(bitmap, Bitmap.CompressFormat.PNG, 100) );
        this.appIconBitmap = bitmap;
    } // setAppIconBitmap
} // class AppStateInfoResponseData
