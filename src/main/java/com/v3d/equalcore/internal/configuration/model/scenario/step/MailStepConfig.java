package com.v3d.equalcore.internal.configuration.model.scenario.step;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.probe.mail.MailStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.List;

/**
 * Mail step configuration (Specs). Holds the account, server and message settings handed to the
 * mail executor. Only the password and the incoming server may be null; every other string is
 * required.
 */
public class MailStepConfig extends BaseStepConfig {

    /**
     * Timeout, port and attachment are stored as given with no range check, so zero or negative
     * values reach the executor unchanged.
     */
    private final int mTimeout;
    @Nullable private final String mPassword;
    @NonNull private final String mFrom;
    @NonNull private final String mTo;
    @NonNull private final String mSubject;
    private final int mPort;
    @Nullable private final String mIncomingServer;
    @NonNull private final String mOutgoingServer;
    /**
     * An int setting, stored as given. The name of the attached file is held separately in
     * mFilename.
     */
    private final int mAttachment;
    @NonNull private final String mFilename;
    @NonNull private final String mContent;

    /**
     * Default constructor, with public modifier to allow builder access.
     *
     * @param mustByPassUserActivity        is Activity Bypass enabled ?
     * @param wiFiModeEnabled               is WiFi Mode enabled ?
     * @param triggers                      list of triggers linked to the step
     * @param filters                       list of available filters for the step
     * @param gps                           gps configuration
     * @param timeout                       custom Mail Timeout
     * @param password                      password of the account, may be null
     * @param from                          sender address
     * @param to                            recipient address
     * @param subject                       subject of the mail
     * @param port                          server port
     * @param incomingServer                incoming server, may be null
     * @param outgoingServer                outgoing server
     * @param attachment                    attachment setting
     * @param filename                      name of the attached file
     * @param content                       content of the mail
     * @param eqRoamingMode                 roaming mode configuration
     */
    public MailStepConfig(
            final boolean mustByPassUserActivity,
            final boolean wiFiModeEnabled,
            @NonNull final List<StepTriggerConfig> triggers,
            @NonNull final List<StepFilterConfig> filters,
            @NonNull final GpsConfiguration gps,
            final int timeout,
            @Nullable final String password,
            @NonNull final String from,
            @NonNull final String to,
            @NonNull final String subject,
            final int port,
            @Nullable final String incomingServer,
            @NonNull final String outgoingServer,
            final int attachment,
            @NonNull final String filename,
            @NonNull final String content,
            @NonNull final RoamingMode eqRoamingMode) {

        // Everything after the base call is a plain copy of the arguments. No address, server or
        // port validation happens here.
        super(mustByPassUserActivity, wiFiModeEnabled, triggers, filters, gps, eqRoamingMode);
        mTimeout = timeout;
        mPassword = password;
        mFrom = from;
        mTo = to;
        mSubject = subject;
        mPort = port;
        mIncomingServer = incomingServer;
        mOutgoingServer = outgoingServer;
        mAttachment = attachment;
        mFilename = filename;
        mContent = content;
    }

    /**
     * @return attachment setting for the mail
     */
    public int getAttachment() {
        return mAttachment;
    }

    /**
     * @return the content of the mail
     */
    @NonNull
    public String getContent() {
        return mContent;
    }

    /**
     * @return the name of the attached file.
     */
    @NonNull
    public String getFilename() {
        return mFilename;
    }

    /**
     * @return email address for the from.
     */
    @NonNull
    public String getFrom() {
        return mFrom;
    }

    /**
     * Gets incoming server.
     *
     * @return the incoming server address
     */
    @Nullable
    public String getIncomingServer() {
        // May be null. Callers must check it before connecting to an incoming server.
        return mIncomingServer;
    }

    /**
     * Gets outgoing server.
     *
     * @return the outgoing server address
     */
    @NonNull
    public String getOutgoingServer() {
        return mOutgoingServer;
    }

    /**
     * Gets password.
     *
     * @return the password for the user account (if applicable)
     */
    @Nullable
    public String getPassword() {
        // Null is allowed, so callers must handle an account with no password.
        return mPassword;
    }

    /**
     * Gets port.
     *
     * @return the port number
     */
    public int getPort() {
        // Returned exactly as configured; no default port is substituted for zero.
        return mPort;
    }

    @Override
    public EQService getService() {
        return EQService.MAIL;
    }

    @Override
    @NonNull
    public EQBaseStepExecutor getStepExecutor(
            @NonNull final Context context,
            @NonNull final RetryPolicy retryPolicy,
            @NonNull final PermissionChecker permissionChecker,
            @NonNull final KpiAnonymousFilter anonymousFilter,
            @NonNull final ManagerRegistry managerRegistry,
            @NonNull final KpiProviderService kpiProviderService,
            @NonNull final Looper selfThreadLooper) {

        // A new executor is created on every call and reads the mail settings from this
        // configuration.
        return new MailStepExecutor(
                context,
                this,
                anonymousFilter,
                retryPolicy,
                managerRegistry,
                kpiProviderService,
                selfThreadLooper);
    }

    /**
     * @return the subject for the email.
     */
    @NonNull
    public String getSubject() {
        return mSubject;
    }

    /**
     * @return the timeout for the tests
     */
    public int getTimeout() {
        // Stored as given; no lower bound or default is applied to zero or negative values.
        return mTimeout;
    }

    /**
     * @return email address for the recipient.
     */
    @NonNull
    public String getTo() {
        return mTo;
    }

    @Override
    public boolean requiresNetwork() {
        // Sending mail uses the network, so network gathering is checked before this step runs.
        return true;
    }

}
