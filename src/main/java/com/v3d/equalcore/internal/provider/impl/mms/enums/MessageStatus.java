/*
 * The three outcomes of an MMS transfer: ongoing, succeeded or failed.
 */
package com.v3d.equalcore.internal.provider.impl.mms.enums;

/**
 * Transfer state of an MMS
 */
public enum MessageStatus {
    MessageOngoing,
    MessageSucceeded,
    MessageFailed
}
