/*
 * Listens on a TCP port and serves its clients one at a time on the thread that calls run(). Each
 * accepted socket gets an AniteClientHandler, which stays in the connection list until it reports
 * closure through onConnectionClosed. stop() clears the running flag and closes the server socket,
 * which makes the blocked accept() throw. run() then closes the socket and calls the restart
 * listener, as it also does after any other I/O error.
 */
package com.v3d.equalcore.internal.anite.client;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.GpsRoamingCriteria;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * EqualCore local server implementation
 */
class AniteServer implements Runnable, ConnectionListener2 {

    @NonNull
    private final Context context;

    @NonNull
    private final GpsRoamingCriteria config;

    /**
     * Null when the configured count is zero or less; run() then logs and returns without
     * listening.
     */
    @Nullable
    private final ServerSocket serverSocket;

    @NonNull
    private final ManagerRegistry settings;

    @NonNull
    private final KpiProviderService dataProvider;

    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    @NonNull
    private final Looper looper;

    /**
     * True only while run() loops. stop() clears it so that the exception from the closed socket
     * is logged as a normal stop.
     */
    @NonNull
    private final AtomicBoolean running;

    @NonNull
    private final RestartListener restartListener;

    /**
     * Handlers accepted but not yet closed; every addition and removal locks on the list itself.
     */
    @NonNull
    private final ArrayList<AniteClientHandler> connections;

    /**
     * Constructor
     *
     * @param context        The context.
     * @param config         Input parameters for server
     * @param restartListener The callback to call when the server stops
     * @throws Exception Raise if server socket failed to be initialised
     */
    AniteServer(@NonNull Context context, @NonNull GpsRoamingCriteria config, @NonNull ManagerRegistry settings,
                @NonNull KpiProviderService dataProvider, @NonNull KpiAnonymousFilter anonymousFilter,
                @NonNull Looper looper, @NonNull RestartListener restartListener) throws Exception {
        this.running = new AtomicBoolean(false);
        this.connections = new ArrayList<>();
        this.context = context;
        this.config = config;
        // The value from getCount() is used as the listening port. A bind failure throws out of
        // this constructor, and AniteClient logs it.
        if (this.config.getCount() > 0) {
            this.serverSocket = new ServerSocket(this.config.getCount());
        } else {
            this.serverSocket = null;
        }

        this.settings = settings;
        this.dataProvider = dataProvider;
        this.anonymousFilter = anonymousFilter;
        this.looper = looper;

        this.restartListener = restartListener;
    }

    public void stop() {
        // On coupe l'API web
        EQLog.i("ANITE-SERVER", "Server::Interrupt()");

        // The flag is cleared before closing so that run() can tell this stop from an unexpected
        // socket error.
        running.set(false);
        try {
            if (null != this.serverSocket) {
                this.serverSocket.close();
            }
        } catch (IOException e) {
            // noop
        }
    }

    @Override
    public void run() {
        if (null == serverSocket) {
            EQLog.i("ANITE-SERVER", "Failed to init anite server");
            return;
        } else {
            EQLog.i("ANITE-SERVER", "Server::TCP server is running on " + this.serverSocket.getLocalPort());
        }

        running.set(true);

        try {
            // handle() runs on this thread, so the next client is accepted only after the previous
            // handler returns.
            while (running.get()) {
                Socket clientSocket = this.serverSocket.accept();
                AniteClientHandler handler = new AniteClientHandler(
                        context,
                        settings,
                        dataProvider,
                        anonymousFilter,
                        looper,
                        clientSocket,
                        this.config,
                        this);
                synchronized (connections) {
                    connections.add(handler);
                }
                handler.handle(clientSocket);
            }
        } catch (SocketException e) {
            if (!running.get()) {
                EQLog.d("ANITE-SERVER", "Server::stopped normally");
            } else {
                EQLog.e("ANITE-SERVER", "Server::stopped abnormally " + e);
            }

            // Reached both for a requested stop and for an unexpected one.
            restartListener.restart();
        } catch (IOException e) {
            EQLog.e("ANITE-SERVER", "Server::Error " + e.getMessage());

            restartListener.restart();
        } finally {
            try {
                // serverSocket is non-null here because run() returns early when it is null.
                this.serverSocket.close();
            } catch (IOException e) {
                // noop
            }
        }

    }

    @Override
    public void onConnectionClosed(@NonNull AniteClientHandler handler) {
        synchronized (connections) {
            connections.remove(handler);
        }
    }

}
