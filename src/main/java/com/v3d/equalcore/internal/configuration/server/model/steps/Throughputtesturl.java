/*
 * Holds one throughput test target that Gson binds from the server configuration: a URL, size,
 * timeout, bearer and direction, plus integer content type, socket and type codes. Getters return
 * the raw fields, except bearer and direction. These two are turned into enum values on each call
 * by the same rules as the FTP test bean.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.utils.EnumConverter;

public class Throughputtesturl {

    @Expose
    @SerializedName(value = "bearer")
    @Nullable
    private String bearer;

    /**
     * The content type, socket and type codes are plain ints, and each reads as 0 when its key is
     * missing.
     */
    @Expose
    @SerializedName(value = "contenttype")
    private int contenttype;

    /**
     * The empty-string default keeps the field non-null when the key is missing, which
     * getDirection then reports as UNKNOWN.
     */
    @Expose
    @SerializedName(value = "direction")
    @NonNull
    private String direction = "";

    @Expose
    @SerializedName(value = "size")
    private int size;

    @Expose
    @SerializedName(value = "socket")
    private int socket;

    @Expose
    @SerializedName(value = "timeout")
    private int timeout;

    @Expose
    @SerializedName(value = "type")
    private int type;

    @Expose
    @SerializedName(value = "url")
    @Nullable
    private String url;

    /**
     * The bearer.
     * @return Bearer
     */
    @Nullable
    public EQNetworkDetailedGeneration getBearer() {
        // The bearer text is converted on each call, so the bean keeps the configured string
        // unchanged.
        return EnumConverter.NetworkGenerationConverter.detailedGenerationFromString(bearer);
    }

    /**
     * Content type
     * @return content type
     */
    public int getContenttype() {
        return contenttype;
    }

    /**
     * Direction Download or Upload
     * @return direction
     */
    @NonNull
    public EQDirection getDirection() {
        // The comparison ignores case: "Up" and "UP" both give OUTGOING. Any other value, the
        // empty default included, gives UNKNOWN.
        if ("do".equalsIgnoreCase(direction)) {
            return EQDirection.INCOMING;
        } else if ("up".equalsIgnoreCase(direction)) {
            return EQDirection.OUTGOING;
        } else {
            return EQDirection.UNKNOWN;
        }
    }

    /**
     * Size
     * @return size of content to download/upload
     */
    public int getSize() {
        return size;
    }

    /**
     * Socket
     * @return Socket
     */
    public int getSocket() {
        return socket;
    }

    /**
     * Timeout
     * @return Timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Type
     * @return Type
     */
    public int getType() {
        return type;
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
