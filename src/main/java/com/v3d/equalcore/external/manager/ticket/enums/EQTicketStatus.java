/*
 * The state of a ticket: open, closed or reopened.
 */
package com.v3d.equalcore.external.manager.ticket.enums;

public enum EQTicketStatus {
    OPEN, CLOSED, REOPEN
}
