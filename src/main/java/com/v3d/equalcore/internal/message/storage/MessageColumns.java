/*
 * Shared projection and date pattern for the message table; queries select columns in this order,
 * so cursor indexes follow this array.
 */
package com.v3d.equalcore.internal.message.storage;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageColumns {
    public static final String[] columns = {"_id", "message_identifier", "message_title", "message_content", "message_read_status", "message_reception_date", "message_expiration_date", "read_kpi_sent", "reception_kpi_sent"};
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
}
