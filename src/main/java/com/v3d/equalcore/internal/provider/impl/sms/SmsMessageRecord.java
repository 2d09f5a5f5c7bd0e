/*
 * Immutable snapshot of one SMS row: every field is nullable and set once by the constructor, with
 * getters exposed only for address, body, id, subscription id and type. Identity is the message id
 * together with its type, so equality and hashing ignore the content, timing and context fields.
 */
package com.v3d.equalcore.internal.provider.impl.sms;

import androidx.annotation.Nullable;

/**
 * Container for all the informations of an SMS
 */
public class SmsMessageRecord {

	/* Identification */
	@Nullable
	private final Integer smsId;
	@Nullable
	private final Long date;
	@Nullable
	private final String address;
	@Nullable
	private final Integer type;
	@Nullable
	private final Integer status;
	@Nullable
	private final Integer errorCode;

	/* Context */
	@Nullable
	private final Integer threadId;
	@Nullable
	private final Integer person;
	@Nullable
	private final Integer protocol;
	@Nullable
	private final Boolean read;
	@Nullable
	private final Boolean replyPathPresent;
	@Nullable
	private final String subject;
	@Nullable
	private final Boolean locked;

	/* Classification */
	@Nullable
	private final String body;
	@Nullable
	private final Long subId;

	/**
	 * Parameter order (id, thread, address, person, date, ...) differs from the field declaration
	 * order, so callers must match arguments by this position, not by the field layout; any
	 * argument may be null.
	 */
	public SmsMessageRecord(@Nullable Integer smsId, @Nullable Integer threadId, @Nullable String address,
					 @Nullable Integer person, @Nullable Long date, @Nullable Integer protocol,
					 @Nullable Boolean read, @Nullable Integer status, @Nullable Integer type,
					 @Nullable Boolean replyPathPresent, @Nullable String subject,
					 @Nullable String body, @Nullable Boolean locked, @Nullable Integer errorCode,
					 @Nullable Long subId) {
		this.smsId = smsId;
		this.threadId = threadId;
		this.address = address;
		this.person = person;
		this.date = date;
		this.protocol = protocol;
		this.read = read;
		this.status = status;
		this.type = type;
		this.replyPathPresent = replyPathPresent;
		this.subject = subject;
		this.body = body;
		this.locked = locked;
		this.errorCode = errorCode;
		this.subId = subId;
	}

	@Nullable public String getAddress() {
		return address;
	}

	@Nullable public String getBody() {
		return body;
	}

	@Nullable public Integer getSmsId() {
		return smsId;
	}

	@Nullable
	public Long getSubId() {
		return subId;
	}

	@Nullable public Integer getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || SmsMessageRecord.class != obj.getClass()) return false;
		SmsMessageRecord other = (SmsMessageRecord) obj;
		// Records are equal when smsId and type are each equal or each null; e.g. two records with
		// id 7 and type 1 but different bodies or dates compare equal and collapse to one entry in
		// a hash-based set.
		return (smsId != null ? smsId.equals(other.smsId) : other.smsId == null) &&
				(type != null ? type.equals(other.type) : other.type == null);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal records hash alike; a null field
		// contributes 0, giving 31*0+0 = 0 when both are null.
		int result = smsId != null ? smsId.hashCode() : 0;
		result = 31 * result + (type != null ? type.hashCode() : 0);
		return result;
	}

	@Override public String toString() {
		// Prints address and body verbatim alongside every other field, with each null shown as
		// "null".
		return "smsId=" + smsId +
				", Date=" + date +
				", Address=" + address +
				", Type=" + type +
				", Status=" + status +
				", Error=" + errorCode +
				", ThreadID=" + threadId +
				", Person=" + person +
				", Protocol=" + protocol +
				", Read=" + read +
				", mReply=" + replyPathPresent +
				", Subject=" + subject +
				", Locked=" + locked +
				", Body=" + body +
				", SubId=" + subId;
	}
}
