/*
 * A parcelable ticket message: id, content, creator name, creation and read dates, and a status of
 * sent, received or read.
 */
package com.v3d.equalcore.external.manager.ticket;

import android.os.Parcelable;

import com.v3d.equalcore.external.manager.ticket.enums.EQTicketMessageStatus;

import java.util.Date;

/**
 * A message of a ticket.
 */
public interface EQTicketMessage extends Parcelable {

    String getIdMessage();

    String getContent();

    String getCreatorName();

    Date getCreationDate();

    Date getReadDate();

    EQTicketMessageStatus getStatus();
}
