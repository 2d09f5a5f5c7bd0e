package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.alerting.data.EQVoiceGeneralInformationAlerting;
import com.v3d.equalcore.internal.alerting.voice.VoiceAlertDatabase;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Part of the public API in charge of retrieving information and results of alerts issued from
 * the alerting module.
 *
 * @see RetryingCallExecutor
 */
public class VoiceInformationEndpoint extends RetryingCallExecutor {

    /**
     * The store is queried in this process through the executor, without a binder interface.
     */
    @NonNull private final VoiceAlertDatabase voiceInformationStore;

    public VoiceInformationEndpoint(@NonNull Context context,
                                    @NonNull SessionFactory sessionFactory,
                                    @NonNull ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
        // The database is built when the endpoint is constructed, on the table VoiceAlert writes.
        this.voiceInformationStore = new VoiceAlertDatabase(context, "AlertVoice");
    }
    /**
     * @see VoiceAlertDatabase
     */
    @Nullable
    public EQVoiceGeneralInformationAlerting getDurationOutgoingCalls(@NonNull final Date date) {
        return execute(
            "ALERTING_VOICE_MANAGER",
            "GET_DURATION_OUTGOING_CALLS",
            new Callable<EQVoiceGeneralInformationAlerting>() {
                public EQVoiceGeneralInformationAlerting call() {
                    // date is passed unchanged. The method is marked @Nullable, so callers must
                    // handle a null result.
                    return voiceInformationStore.getOutDuration(date);
                }
            }
        );
    }
}
