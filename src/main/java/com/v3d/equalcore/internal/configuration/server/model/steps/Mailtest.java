/*
 * Carries the settings of a mail test step, extending Step, as Gson binds them from the server
 * configuration. These settings are the message parts (sender, recipient, subject, body and an
 * attachment value with its file name), the outgoing and incoming servers, a port, a password and
 * a timeout. Each getter returns its field unchanged, with no conversion or checks. The defaults
 * set on the fields decide what a caller sees when a key is missing from the JSON.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mailtest extends Step {

    /**
     * Attachment, port and timeout are ints, so each reads as 0 when its key is absent.
     */
    @Expose
    @SerializedName(value = "attachment")
    private int attachment;

    /**
     * The string fields here default to the empty string, so a key missing from the JSON reads
     * back as "" and not as null. Among the string fields, only incomingserver has no initializer.
     */
    @Expose
    @SerializedName(value = "content")
    @NonNull
    private String content = "";

    @Expose
    @SerializedName(value = "filename")
    @NonNull
    private String filename = "";

    @Expose
    @SerializedName(value = "from")
    @NonNull
    private String from = "";

    /**
     * This field has no default, so it stays null when the JSON has no "incomingserver" key.
     */
    @Expose
    @SerializedName(value = "incomingserver")
    @Nullable
    private String incomingserver;

    @Expose
    @SerializedName(value = "outgoingserver")
    @NonNull
    private String outgoingserver = "";

    @Expose
    @SerializedName(value = "password")
    @NonNull
    private String password = "";

    /**
     * An absent port reads as 0, which callers cannot tell apart from a port given explicitly as
     * 0.
     */
    @Expose
    @SerializedName(value = "port")
    private int port;

    @Expose
    @SerializedName(value = "subject")
    @NonNull
    private String subject = "";

    @Expose
    @SerializedName(value = "timeout")
    private int timeout;

    @Expose
    @SerializedName(value = "to")
    @NonNull
    private String to = "";

    /**
     * Attachment
     * @return Attachment
     */
    public int getAttachment() {
        return attachment;
    }

    /**
     * Content
     * @return Content
     */
    @NonNull
    public String getContent() {
        return content;
    }

    /**
     * Filename
     * @return Filename
     */
    @NonNull
    public String getFilename() {
        return filename;
    }

    /**
     * From
     * @return From
     */
    @NonNull
    public String getFrom() {
        return from;
    }

    /**
     * Incoming server
     * @return Incoming server or null
     */
    @Nullable
    public String getIncomingserver() {
        // May return null when the key was absent, unlike getOutgoingserver, whose field starts as
        // "".
        return incomingserver;
    }

    /**
     * Outgoing server
     * @return Outgoing server
     */
    @NonNull
    public String getOutgoingserver() {
        return outgoingserver;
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
     * Port
     * @return Port
     */
    public int getPort() {
        return port;
    }

    /**
     * Subject
     * @return Subject
     */
    @NonNull
    public String getSubject() {
        return subject;
    }

    /**
     * Timeout
     * @return Timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * To
     * @return To
     */
    @NonNull
    public String getTo() {
        return to;
    }
}
