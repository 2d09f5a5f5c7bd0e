/*
 * Exposes the ticket manager to other processes through an ITicketManager stub. Read-only queries
 * (questionnaire, tickets, feature flags) return the manager's values directly. The ticket refresh
 * and the operations that change data (create, delete, acknowledge, add message) are asynchronous:
 * each wraps the client's AIDL callback in a manager-side callback that relays the outcome.
 * RemoteExceptions from the client are ignored without a trace, so a client that has gone away
 * never disturbs the manager. The manager is fetched from EQKernelApi on every call.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.database.model.DatabaseMessage;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.android.library.ticket.model.Ticket;
import com.v3d.equalcore.external.exception.EQError;
import com.v3d.equalcore.external.manager.EQTicketManager;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerCompletionCallback;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.aidl.ticket.ITicketCompletionCallback;
import com.v3d.equalcore.aidl.ticket.ITicketManager;
import com.v3d.equalcore.aidl.ticket.ITicketUpdateCallback;

import java.util.List;

public class TicketBinder extends BaseProxy {

    public TicketBinder() {
        delegate = new ITicketManager.Stub() {
            @Override
            public void updateTickets(final ITicketUpdateCallback callback) {
                // The lambda receives the refreshed list from the manager and relays it through
                // sendTickets; updateTickets itself returns nothing to the caller.
                getTicketManager().updateTickets(tickets -> sendTickets(callback, tickets));
            }

            // Declared with a raw List, so no element type is checked here, and a failed delivery
            // is dropped without logging.
            private static void sendTickets(ITicketUpdateCallback callback, List tickets) {
                try {
                    callback.onTicketsUpdated(tickets);
                } catch (RemoteException ignore) {
                }
            }

            @Override
            public void createTicket(Ticket ticket, final ITicketCompletionCallback callback) {
                // Completion is reported only through the callback: onSuccess, or onFailure with
                // the manager's EQError passed on as it is.
                getTicketManager().createTicket(ticket, new EQTicketManagerCompletionCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            callback.onSuccess();
                        } catch (RemoteException ignore) {
                        }
                    }

                    @Override
                    public void onFailure(EQError error) {
                        try {
                            callback.onFailure(error);
                        } catch (RemoteException ignore) {
                        }
                    }
                });
            }

            @Override
            public Questionnaire getQuestionnaire() {
                // These getters hand manager objects straight to the client, so each returned type
                // must be transferable over binder.
                return getTicketManager().getQuestionnaire();
            }

            @Override
            public DatabaseTicket getTicket(String ticketId) {
                return getTicketManager().getTicket(ticketId);
            }

            @Override
            public List<DatabaseTicket> getTickets() {
                return getTicketManager().getTickets();
            }

            @Override
            public boolean isAnswerModeEnabled() {
                return getTicketManager().isAnswerModeEnabled();
            }

            @Override
            public boolean isLocationEnabled() {
                return getTicketManager().isLocationEnabled();
            }

            @Override
            public boolean isServiceActivated() {
                return getTicketManager().isServiceActivated();
            }

            @Override
            public boolean isShowStatus() {
                return getTicketManager().isShowStatus();
            }

            @Override
            public void deleteTicket(DatabaseTicket ticket, final ITicketCompletionCallback callback) {
                // Uses the same relay pattern as createTicket: the outcome goes to the client's
                // callback and a failed delivery is ignored.
                getTicketManager().deleteTicket(ticket, new EQTicketManagerCompletionCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            callback.onSuccess();
                        } catch (RemoteException ignore) {
                        }
                    }

                    @Override
                    public void onFailure(EQError error) {
                        try {
                            callback.onFailure(error);
                        } catch (RemoteException ignore) {
                        }
                    }
                });
            }

            @Override
            public void acknowledgeMessage(DatabaseMessage message, DatabaseTicket ticket, final ITicketCompletionCallback callback) {
                // Both the message and its ticket are passed to the manager, and success or
                // failure is relayed to the client as in the other operations.
                getTicketManager().acknowledgeMessage(message, ticket, new EQTicketManagerCompletionCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            callback.onSuccess();
                        } catch (RemoteException ignore) {
                        }
                    }

                    @Override
                    public void onFailure(EQError error) {
                        try {
                            callback.onFailure(error);
                        } catch (RemoteException ignore) {
                        }
                    }
                });
            }

            @Override
            public void addMessage(String content, DatabaseTicket ticket, final ITicketCompletionCallback callback) {
                // The content string goes to the manager together with the target ticket, and the
                // outcome reaches the client only through its callback.
                getTicketManager().addMessage(content, ticket, new EQTicketManagerCompletionCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            callback.onSuccess();
                        } catch (RemoteException ignore) {
                        }
                    }

                    @Override
                    public void onFailure(EQError error) {
                        try {
                            callback.onFailure(error);
                        } catch (RemoteException ignore) {
                        }
                    }
                });
            }
        };
    }

    /**
     * Precondition: a manager must be registered under ticket_manager before any stub method runs,
     * because the delegating methods dereference this result without a null check.
     */
    @Nullable
    private EQTicketManager getTicketManager() {
        return (EQTicketManager) EQKernelApi.getManager("ticket_manager");
    }

    @Override
    protected Object createDelegate() {
        // Always the stub built in the constructor.
        return delegate;
    }
}
