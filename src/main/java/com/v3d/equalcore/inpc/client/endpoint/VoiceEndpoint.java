/*
 * Answers voice-call statistics queries for general information, top contacts and call issues, by
 * reading from a VoiceCubeReader built in the constructor from the given Context. Each public
 * method wraps one reader call in RetryingCallExecutor.execute, with the "VOICE_MANAGER" name and
 * an operation label. No binder or default value is involved, and results may be null.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.cube.EQTopContacts;
import com.v3d.equalcore.external.manager.result.data.cube.EQTopContactsFiltering;
import com.v3d.equalcore.external.manager.result.data.cube.EQTopContactsGrouping;
import com.v3d.equalcore.external.manager.result.data.cube.EQVoiceCallIssues;
import com.v3d.equalcore.external.manager.result.data.cube.EQVoiceGeneralInformation;
import com.v3d.equalcore.internal.cube.voice.VoiceCubeReader;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

import java.util.concurrent.Callable;

public class VoiceEndpoint extends RetryingCallExecutor {

    private static final String ENDPOINT_NAME = "VOICE_MANAGER";

    @NonNull
    private final VoiceCubeReader voiceManager;

    public VoiceEndpoint(@NonNull Context context, @NonNull SessionFactory sessionFactory,
                         @NonNull ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
        // One reader is created per endpoint and shared by all queries.
        this.voiceManager = new VoiceCubeReader(context, "Voice");
    }

    @Nullable
    public EQVoiceGeneralInformation getGeneralInformation(final long period, final @Nullable Integer subscriptionId) {
        return execute(ENDPOINT_NAME, "GENERAL_INFORMATION", new Callable<EQVoiceGeneralInformation>() {
            @Override
            public EQVoiceGeneralInformation call() {
                return voiceManager.getGeneralInformation(period, subscriptionId);
            }
        });
    }

    @Nullable
    public EQTopContacts getTopContacts(final EQTopContactsGrouping grouping, final long period,
                                        @Nullable Integer subscriptionId) {
        // Convenience form that uses EQTopContactsFiltering.All with a limit of 3.
        return getFilteredTopContacts(grouping, EQTopContactsFiltering.All, period, 3, subscriptionId);
    }

    @Nullable
    public EQTopContacts getFilteredTopContacts(final EQTopContactsGrouping grouping,
                                                final EQTopContactsFiltering filtering,
                                                final long period, final int limit, final @Nullable Integer subscriptionId) {
        return execute(ENDPOINT_NAME, "TOP_CONTACT", new Callable<EQTopContacts>() {
            @Override
            public EQTopContacts call() {
                // The reader takes subscriptionId before period and limit, so the arguments are
                // reordered here.
                return voiceManager.getTopContacts(grouping, filtering, subscriptionId, period, limit);
            }
        });
    }

    @Nullable
    public EQVoiceCallIssues getCallIssues(final long period, final @Nullable Integer subscriptionId) {
        return execute(ENDPOINT_NAME, "CALL_ISSUES", new Callable<EQVoiceCallIssues>() {
            @Override
            public EQVoiceCallIssues call() {
                return voiceManager.getCallIssues(period, subscriptionId);
            }
        });
    }
}
