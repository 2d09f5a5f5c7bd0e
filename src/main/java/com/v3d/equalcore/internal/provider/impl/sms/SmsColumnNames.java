/*
 * Supplies the column names and message-type codes used to read the SMS table, choosing the
 * Telephony.Sms constant on API 19 and later and a literal string or number below it. It holds no
 * state, so every instance returns the same values on a given device. Only the subscription column
 * is gated on API 22 instead of API 19.
 */
package com.v3d.equalcore.internal.provider.impl.sms;

import android.os.Build;
import android.provider.BaseColumns;
import android.provider.Telephony.Sms;

import androidx.annotation.NonNull;

/**
 * Utility class to hold the names of columns of the sms table
 */
public class SmsColumnNames {

	/**
	 * Gate used by every column and type method except idColumn and subIdColumn.
	 */
	private boolean isSdkAtLeast19() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	private boolean isSdkAtLeast22() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * The id column is not branched on SDK level: BaseColumns._ID is returned on every version.
	 */
	public String idColumn() {
		return BaseColumns._ID;
	}

	@NonNull public String dateColumn() {
		// KITKAT = API 19
		return isSdkAtLeast19() ? Sms.DATE : "date";
	}

	@NonNull public String addressColumn() {
		return isSdkAtLeast19() ? Sms.ADDRESS : "address";
	}

	@NonNull public String typeColumn() {
		return isSdkAtLeast19() ? Sms.TYPE : "type";
	}

	@NonNull public String statusColumn() {
		return isSdkAtLeast19() ? Sms.STATUS : "status";
	}

	@NonNull @SuppressWarnings("unused")
	public String errorCodeColumn() {
		return isSdkAtLeast19() ? Sms.ERROR_CODE : "error_code";
	}

	@NonNull public String threadIdColumn() {
		return isSdkAtLeast19() ? Sms.THREAD_ID : "thread_id";
	}

	@NonNull public String personColumn() {
		return isSdkAtLeast19() ? Sms.PERSON : "person";
	}

	@NonNull public String protocolColumn() {
		return isSdkAtLeast19() ? Sms.PROTOCOL : "protocol";
	}

	@NonNull public String readColumn() {
		return isSdkAtLeast19() ? Sms.READ : "read";
	}

	@NonNull public String replyPathPresentColumn() {
		return isSdkAtLeast19() ? Sms.REPLY_PATH_PRESENT : "reply_path_present";
	}

	@NonNull public String subjectColumn() {
		return isSdkAtLeast19() ? Sms.SUBJECT : "subject";
	}

	@NonNull public String lockedColumn() {
		return isSdkAtLeast19() ? Sms.LOCKED : "locked";
	}
	
	@NonNull public String bodyColumn() {
		return isSdkAtLeast19() ? Sms.BODY : "body";
	}

	@NonNull
	public String subIdColumn() {
		// Uses a separate API 22 (LOLLIPOP_MR1) check, so on API 19 to 21 this falls back to the
		// literal "sub_id" while the other columns already use Sms constants.
		return isSdkAtLeast22() ? Sms.SUBSCRIPTION_ID : "sub_id";
	}

	/**
	 * Message-type codes to compare against the value read from typeColumn(); each returns the Sms
	 * constant on API 19 and later and the literal shown otherwise.
	 */
	public int draftMessageType() {
		return isSdkAtLeast19() ? Sms.MESSAGE_TYPE_DRAFT : 3;
	}
	public int failedMessageType() {
		return isSdkAtLeast19() ? Sms.MESSAGE_TYPE_FAILED : 5;
	}
	public int inboxMessageType() {
		return isSdkAtLeast19() ? Sms.MESSAGE_TYPE_INBOX : 1;
	}
	public int outboxMessageType() {
		return isSdkAtLeast19() ? Sms.MESSAGE_TYPE_OUTBOX : 4;
	}
	public int queuedMessageType() {
		return isSdkAtLeast19() ? Sms.MESSAGE_TYPE_QUEUED : 6;
	}
	public int sentMessageType() {
		return isSdkAtLeast19() ? Sms.MESSAGE_TYPE_SENT : 2;
	}
}
