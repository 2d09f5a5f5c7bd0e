package com.v3d.equalcore.internal.provider.mms;

import android.net.Uri;

import com.v3d.equalcore.internal.provider.impl.mms.enums.MessageBox;
import com.v3d.equalcore.internal.provider.impl.mms.enums.MessageType;
import com.v3d.equalcore.internal.provider.feature.mms.message.MmsMessage;

/**
 * URI builder for mms access
 *
 */
public class MmsUriBuilder {

    /**
     * Build a valide mms box URI
     *
     * @param type type
     * @param box box
     * @return the URI
     */
    public static Uri buildBoxUri(MessageType type, MessageBox box) {
        return new Uri.Builder().
                scheme("content").
                authority(type.getPath()).
                appendPath(box.getPath()).
                build();
    }

    /**
     * Build a valid addr URI
     *
     * @param message message
     * @param type type
     * @return the URI
     */
    public static Uri buildAddressUri(MmsMessage message, MessageType type) {
        return new Uri.Builder().
                scheme("content").
                authority(type.getPath()).
                appendPath(message.getId()).
                appendPath("addr").
                build();
    }
}
