/*
 * Holds one FTP transfer target that Gson binds from the server configuration, using the JSON
 * names given in @SerializedName. Most getters return the stored field as it is. The bearer and
 * direction strings are kept as text and are turned into enum values on each call.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.utils.EnumConverter;

/**
 * FTP test configuration bean
 *
 */
public class Ftptesturl {

    @Expose
    @SerializedName(value = "bearer")
    @Nullable
    private String bearer;

    /**
     * Defaults to the empty string, so when the JSON omits the key the field is still non-null and
     * getDirection maps it to UNKNOWN.
     */
    @Expose
    @SerializedName(value = "direction")
    @NonNull
    private String direction = "";

    @Expose
    @SerializedName(value = "login")
    @Nullable
    private String login;

    @Expose
    @SerializedName(value = "password")
    @Nullable
    private String password;

    /**
     * Size and timeout fall back to Java's int default of 0 when their keys are absent, so an
     * absent key cannot be told apart from an explicit 0.
     */
    @Expose
    @SerializedName(value = "size")
    private int size;

    @Expose
    @SerializedName(value = "timeout")
    private int timeout;

    @Expose
    @SerializedName(value = "url")
    @Nullable
    private String url;

    /**
     * The network.
     * @return Network
     */
    @Nullable
    public EQNetworkDetailedGeneration getBearer() {
        // The conversion runs on every call instead of once at load time, so the bean keeps the
        // bearer text exactly as received.
        return EnumConverter.NetworkGenerationConverter.detailedGenerationFromString(bearer);
    }

    /**
     * Direction Download or Upload
     * @return direction
     */
    @NonNull
    public EQDirection getDirection() {
        // Matching ignores case, so "DO", "Do" and "do" all give INCOMING. Any other text,
        // including the empty default or a null value, falls through to UNKNOWN.
        if ("do".equalsIgnoreCase(direction)) {
            return EQDirection.INCOMING;
        } else if ("up".equalsIgnoreCase(direction)) {
            return EQDirection.OUTGOING;
        } else {
            return EQDirection.UNKNOWN;
        }
    }

    /**
     * Login
     * @return login or null
     */
    @Nullable
    public String getLogin() {
        return login;
    }

    /**
     * Password
     * @return Password or null
     */
    @Nullable
    public String getPassword() {
        return password;
    }

    /**
     * Size
     * @return size of content to download/upload
     */
    public int getSize() {
        return size;
    }

    /**
     * Time out
     * @return time out
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Url
     * @return Url or null
     */
    @Nullable
    public String getUrl() {
        return url;
    }

}
