/*
 * Receives the tickets after an update, as a list of DatabaseTicket database models.
 */
package com.v3d.equalcore.external.manager.ticket.listener;

import com.v3d.android.library.ticket.database.model.DatabaseTicket;

import java.util.List;

/**
 * Given the tickets once they are updated.
 */
public interface EQTicketManagerUpdateCallback {

    void onUpdate(List<DatabaseTicket> tickets);
}
