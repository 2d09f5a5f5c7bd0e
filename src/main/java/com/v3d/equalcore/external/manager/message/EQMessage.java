/*
 * Portal message with two ids (getId and getMessageId), a title, content, a validity window by
 * start and end date, and a status.
 */
package com.v3d.equalcore.external.manager.message;

import android.os.Parcelable;

import java.util.Date;

/**
 * A message of the portal to the user.
 */
public interface EQMessage extends Parcelable {

    int getId();

    int getMessageId();

    String getTitle();

    String getContent();

    Date getStartDate();

    Date getEndDate();

    EQMessageStatus getStatus();
}
