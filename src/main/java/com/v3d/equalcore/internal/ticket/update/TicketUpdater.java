package com.v3d.equalcore.internal.ticket.update;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerUpdateCallback;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingModeCriteria;
import com.v3d.equalcore.internal.ticket.EQTicketManagerImpl;
import com.v3d.equalcore.internal.utils.BundleBuilder;
import com.v3d.equalcore.internal.utils.EQManagerUtils;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Updates ticket data and provide it through update callback. In addition it broadcasts tickets just updated.
 */
public class TicketUpdater {

    @NonNull
    private final RoamingModeCriteria ticketSettings;
    @NonNull
    private final Context context;
    @NonNull private final TaskExecutor locationProvider;
    @NonNull private final KpiProviderService networkProvider;
    @NonNull private final ManagerRegistry ticketManagerProvider;
    @NonNull private final BroadcastSender broadcaster;

    /**
     * @param context                  Application context
     * @param ticketSettings           Wifi and roaming mode settings checked before an update.
     * @param locationProvider         Executor running the update task.
     * @param networkProvider          Network provider.
     * @param ticketManagerProvider Ticket manager provider
     * @param broadcaster              Sends the tickets update broadcast.
     */
    public TicketUpdater(@NonNull Context context,
                         @NonNull RoamingModeCriteria ticketSettings,
                         @NonNull TaskExecutor locationProvider,
                         @NonNull KpiProviderService networkProvider,
                         @NonNull ManagerRegistry ticketManagerProvider,
                         @NonNull BroadcastSender broadcaster) {
        this.context = context;
        this.ticketSettings = ticketSettings;
        this.locationProvider = locationProvider;
        this.networkProvider = networkProvider;
        this.ticketManagerProvider = ticketManagerProvider;
        this.broadcaster = broadcaster;
    }

    /**
     * @param requestLocation When true, the update is submitted without checking the connectivity settings.
     * @param callback        Ticket update callback. It delivers tickets just after it is updated.
     * @return Future instance on which the submitted task status is retrieved. Null instance if no task was submitted.
     */
    @Nullable
    public Future<?> requestUpdate(boolean requestLocation, @NonNull final EQTicketManagerUpdateCallback callback) {

        try {
            // When requestLocation is true, the connectivity check is skipped. When the check
            // returns false without throwing, nothing is submitted and the callback is never
            // called.
            if (requestLocation || EQManagerUtils.checkConnectivity(context, networkProvider, ticketSettings.isTrackOngoing(), ticketSettings.getRoamingMode())) {
                return locationProvider.execute(() -> fetchTickets(callback), exception -> reportFailure(callback, exception));
            }

        } catch (EQManagerUtils.WiFiModeEnabledException | EQManagerUtils.RoamingModeEnabledException exception) {
            // A blocked Wi-Fi or roaming mode still answers the callback, with an empty list, but
            // no task runs, so null is returned.
            callback.onUpdate(new ArrayList<>());
        }

        // Null means no task was submitted, so callers holding this Future must accept null.
        return null;
    }

    private void fetchTickets(final EQTicketManagerUpdateCallback callback) {
        final EQTicketManagerImpl impl = ticketManagerProvider.getTicketManager();

        if (impl != null) {

            impl.updateTickets(list -> deliverTickets(callback, list));
        } else {
            // Without a ticket manager the callback gets an empty list and no broadcast is sent.
            callback.onUpdate(new ArrayList<>());
        }
    }

    private void deliverTickets(EQTicketManagerUpdateCallback callback, List list) {
        // The callback is answered before the broadcast, so callback handlers run before broadcast
        // receivers are reached.
        callback.onUpdate(list);
        broadcastTickets("", list);
    }

    /**
     * A failed task is only logged at info level. The callback still gets an empty list, so every
     * submitted update answers it.
     */
    private static void reportFailure(EQTicketManagerUpdateCallback callback, Exception exception) {
        EQLog.i("EXAMPLE-EQ-TICKET", " task execution failed for reason : " + exception);
        callback.onUpdate(new ArrayList<>());
    }

    /**
     * Broadcasts the updated tickets, if there are any.
     */
    public void broadcastTickets(@NonNull String event, @NonNull final List<DatabaseTicket> tickets) {

        // An empty list sends no broadcast at all, so receivers only ever see a non-empty ticket
        // list.
        if (!tickets.isEmpty()) {
            // The list is copied into an ArrayList because putParcelableArrayList only accepts
            // ArrayList.
            Bundle bundle = new BundleBuilder()
                    .putParcelableArrayList("com.v3d.eqcore.equalone.EXTRA_TICKETS",
                            new ArrayList(tickets))
                    .putString("com.v3d.eqcore.equalone.EXTRA_EVENT", event)
                    .getBundle();

            broadcaster.sendBroadcast(context, "com.v3d.equalone.ACTION_TICKETS_UPDATED", bundle);
        }
    }

}
