/*
 * The delivery state of a ticket message: sent, received or read.
 */
package com.v3d.equalcore.external.manager.ticket.enums;

public enum EQTicketMessageStatus {
    SENT, RECEIVED, READ
}
