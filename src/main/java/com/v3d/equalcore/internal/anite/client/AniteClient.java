/*
 * Runs the local request server on its own thread while the manager's config is active, and starts
 * it again when it stops. start() builds an AniteServer with a callback that counts restarts,
 * stops the current thread, clears it and calls start() again. stop() asks the server thread to
 * stop through ServerThread.interrupt, which closes the listening socket. The serverThread field
 * is the shared state that both paths check and replace.
 */
package com.v3d.equalcore.internal.anite.client;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.DataApi;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.GpsRoamingCriteria;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manager grouping Anite operations like Scoring or Shooter
 */
public class AniteClient extends BaseManager<GpsRoamingCriteria> implements DataApi, RestartListener {

    /**
     * Null before the first start and after the restart callback clears it; start() also replaces
     * it once its thread is no longer alive.
     */
    @Nullable
    private ServerThread serverThread;

    /**
     * Counts restart callbacks over the whole life of this manager and is never reset, so after
     * the fifth callback the server is not started again.
     */
    private final AtomicInteger restartCount = new AtomicInteger(0);

    @NonNull
    private final ManagerRegistry settings;

    @NonNull
    private final KpiProviderService dataProvider;

    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    @NonNull
    private final Looper looper;

    public AniteClient(@NonNull Context context, @NonNull GpsRoamingCriteria config, @NonNull ManagerRegistry settings,
                       @NonNull KpiProviderService dataProvider, @NonNull KpiAnonymousFilter anonymousFilter,
                       @NonNull Looper looper) {
        super(context, config);
        this.settings = settings;
        this.dataProvider = dataProvider;
        this.anonymousFilter = anonymousFilter;
        this.looper = looper;
    }

    @Override
    protected void start() {
        // A new server is built only when the config is active and no server thread is running, so
        // repeated start() calls do not open a second socket.
        if (getConfig().isActive() && (null == this.serverThread || !this.serverThread.isAlive())) {
            try {
                AniteServer server = new AniteServer(
                        getContext(),
                        getConfig(),
                        settings,
                        dataProvider,
                        anonymousFilter,
                        looper,
                        new RestartListener() {
                            @Override
                            public void restart() {
                                int count = restartCount.incrementAndGet();

                                if (null != AniteClient.this.serverThread) {
                                    AniteClient.this.serverThread.interrupt();
                                }

                                AniteClient.this.serverThread = null;

                                // Example: the sixth callback gives count 6, so the thread is
                                // cleared and the server stays stopped.
                                if (count <= 5) {
                                    AniteClient.this.start();
                                }
                            }
                        });
                this.serverThread = new ServerThread(server);
                if (!this.serverThread.isAlive()) {
                    this.serverThread.start();
                }
            } catch (Exception e) {
                EQLog.e("V3D-EQ-MANAGER", "Failed to init local server : " + e);
            }
        }
    }

    @Override
    protected void stop(EQKpiEvents pStopState) {
        if (this.serverThread != null) {
            this.serverThread.interrupt();
        }

        EQLog.i("V3D-EQ-MANAGER", "Service stopped");
    }

    @Override
    public String getName() {
        return "ANITE CLIENT";
    }

    /**
     * Stops the current server and then calls start(), which builds a new one only if the config
     * is active and the old thread is no longer alive.
     */
    @Override
    public void restart() {
        stop(EQKpiEvents.DQA_STOPPED_OR_KILLED);
        start();
    }
}
