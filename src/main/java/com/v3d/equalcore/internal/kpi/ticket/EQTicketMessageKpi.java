/*
 * Holds one message of a ticket conversation, stored by ORMLite as a row of ticket_message_kpi and
 * handed on as a KPI. The second constructor fills the fields from the current clock, and the
 * first only takes the ticket ID from a ticket KPI and delegates to it. Proto getters return
 * fields exactly as stored, nulls included, while the plain getters substitute "0", 0L or
 * Boolean.FALSE for nulls. formatKpi and toString produce one semicolon-separated line, and
 * generateBundle wraps the object itself under the key DATA.
 */
package com.v3d.equalcore.internal.kpi.ticket;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQTicketKpi;
import com.v3d.equalcore.internal.utils.StringUtils2;

import java.util.TimeZone;

/**
 * Ticket message KPI
 */
@DatabaseTable(tableName = "ticket_message_kpi")
public class EQTicketMessageKpi implements EQKpiInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * Row key that ORMLite generates on insert; getId returns it, so it keeps the int default 0
	 * until the row has been created.
	 */
	@DatabaseField(columnName = "ticket_message_id", generatedId = true)
	private int mIdBase;

	@DatabaseField(columnName= "ticket_message_idmessage")
	private String mId = null;

	@DatabaseField(columnName= "ticket_message_id_ticket")
	private String mIdTicket = null;

	@DatabaseField(columnName= "ticket_message_timestamp")
	private Long mTimestamp = null;

	@DatabaseField(columnName= "ticket_message_readtimestamp")
	private Long mReadTimestamp = null;

	@DatabaseField(columnName= "ticket_message_isfromremote")
	private Boolean isFromRemote = null;

	@DatabaseField(columnName= "ticket_message_content")
	private String mContent = null;

	@DatabaseField(columnName= "ticket_message_isread")
	private Boolean isRead = null;

	@DatabaseField(columnName= "ticket_message_operatorname")
	private String mOperatorName = null;

	/**
	 * This field and the next two have no DatabaseField annotation, so they are not persisted; an
	 * object read back from the table gets these initial values unless a setter changes them.
	 */
	private String mType = "TICKET_ANSWER";

	/**
	 * Captured from the device default zone when the object is built, including when ORMLite
	 * builds it through the no-argument constructor.
	 */
	private TimeZone mTimezone = TimeZone.getDefault();

	private String mKpiVersion = "1.0.0";

	/**
	 * Constructor for ticket message kpi
	 *
	 * @param kpi ticket kpi
	 * @param content message content
	 * @param isFromOperator {@code true} if the message is from operator / {@code false} if the message is from the user
	 */
	public EQTicketMessageKpi(EQTicketKpi kpi, String content, final boolean isFromOperator, final String operatorName, final String idPrefix)
	{
		// The ticket ID comes from the ticket KPI's part, so kpi and its part must not be null.
		this(kpi.getTicketKpiPart().getTicketId(), content, isFromOperator, operatorName, idPrefix);
	}

	/**
	 * Constructor for ticket message kpi
	 *
	 * @param idTicket ticket ID
	 * @param content message content
	 * @param isFromOperator {@code true} if message comes from operator center
	 * @param operatorName name of operator
	 */
	public EQTicketMessageKpi(String idTicket, String content, final boolean isFromOperator, final String operatorName, final String idPrefix)
	{
		long millis = System.currentTimeMillis();

		// The ID is the prefix followed by whole seconds: prefix "M" at 1700000000123 ms gives
		// "M1700000000". Two messages built within the same second with the same prefix get equal
		// IDs, and a null prefix is concatenated as the text "null".
		mId = idPrefix + (millis / 1000);
		mIdTicket = idTicket;
		// A message created here starts as read; the read timestamp stays null.
		isRead = true;
		mContent = content;
		isFromRemote = isFromOperator;
		// Kept in milliseconds; getProtoTimestampInSeconds and toString divide by 1000.
		mTimestamp = millis;

		mOperatorName = operatorName;
	}

	public EQTicketMessageKpi()
	{
	}

	/**
	 * Format KPI for writing
	 * @return Formated KPI
	 */
	@Override
	public String formatKpi() { return toString(); }

	/**
	 * Generate a bundle containing this KPI
	 * @return Bundle containing message
	 */
	@Override
	public Bundle generateBundle() {

		Bundle eqBundle = new Bundle();
		// The whole object is put as a Serializable, so every field, the TimeZone included,
		// travels with it.
		eqBundle.putSerializable("DATA", this);

		return eqBundle;
	}

	@Override
	public int getId() {
		return mIdBase;
	}

	/**
	 * Proto getters
	 */
	public String getProtoType() {
		return mType;
	}
	public TimeZone getProtoTimezone() {
		return mTimezone;
	}
	public String getProtoKpiVersion() {
		return mKpiVersion;
	}
	public Long getProtoTimestampInSeconds() {
		// Integer division drops the milliseconds: 1700000000999 gives 1700000000. A null
		// timestamp throws on unboxing.
		return mTimestamp/1000;
	}
	public String getProtoId() {
		return mId;
	}
	public String getProtoIdTicket() {
		return mIdTicket;
	}
	public Boolean getProtoFromRemote() {
		return isFromRemote;
	}
	public String getProtoOperatorName() {
		return mOperatorName;
	}
	public Boolean getProtoRead() {
		return isRead;
	}
	public String getProtoContent() {
		return mContent;
	}
	public Long getProtoReadTimestamp() { return mReadTimestamp; }
	public Long getProtoTimestamp() { return mTimestamp; }

	/**
	 * From here on, the getters replace a null field with a default, unlike the proto getters
	 * above.
	 */
	public String getType() {
		if(mType != null) {
			return mType;
		} else {
			return String.valueOf(0);
		}
	}
	public TimeZone getTimezone() {
		return mTimezone;
	}
	public String getKpiVersion() {
		if(mKpiVersion != null) {
			return mKpiVersion;
		} else {
			return String.valueOf(0);
		}
	}
	@NonNull
	public String getMessageId() {
		if(mId != null) {
			return mId;
		} else {
			return String.valueOf(0);
		}
	}
	@NonNull
	public String getIdTicket() {
		if(mIdTicket != null) {
			return mIdTicket;
		} else {
			return String.valueOf(0);
		}
	}
	public Boolean isFromRemote() {
		if(isFromRemote != null) {
			return isFromRemote;
		} else {
			return Boolean.FALSE;
		}
	}
	public String getOperatorName() {
		return mOperatorName;
	}
	public Boolean isRead() {
		if(isRead != null) {
			return isRead;
		} else {
			return Boolean.FALSE;
		}
	}
	@NonNull
	public String getContent() {
		if(mContent != null) {
			return mContent;
		} else {
			return String.valueOf(0);
		}
	}
	@NonNull
	public Long getReadTimestamp() {
		if(mReadTimestamp != null) {
			return mReadTimestamp;
		} else {
			return 0L;
		}
	}
	public Long getTimestamp() {
		if(mTimestamp != null) {
			return mTimestamp;
		} else {
			return 0L;
		}
	}

	/*PROTO SETTERS*/
	public void setType(String type) {
		this.mType = type;
	}
	public void setIdTicket(String idTicket) {
		this.mIdTicket = idTicket;
	}
	public void setMessageId(String id) {
		this.mId = id;
	}
	public void setTimezone(TimeZone timezone) {
		this.mTimezone = timezone;
	}
	public void setKpiVersion(String version) {
		this.mKpiVersion = version;
	}
	public void setFromRemote(boolean fromRemote) {
		isFromRemote = fromRemote;
	}
	public void setOperatorName(String name) {
		// Only a remote message keeps the given name; a local one is always named "Me".
		// isFromRemote is unboxed here, so setFromRemote must be called first.
		if(isFromRemote) {
			mOperatorName = name;
		} else {
			mOperatorName = "Me";
		}
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	/**
	 * Writes the same field as setMessageId.
	 */
	public void setId(String id) {
		this.mId = id;
	}
	public void setReadTimestamp(long readTimestamp) {
		mReadTimestamp = readTimestamp;
	}
	public void setTimestamp(long timestamp) {
		mTimestamp = timestamp;
	}

	@Override
	public String toString() {
		// Order: seconds, version, type, timezone ID, message ID, ticket ID, content; the read
		// flag, read time and operator name are left out.
		return StringUtils2.toStringOrNull(Long.valueOf(mTimestamp/1000)) + ";" +
				StringUtils2.toStringOrNull(mKpiVersion) + ";" +
				StringUtils2.toStringOrNull(mType) + ";" +
				mTimezone.getID() + ";" +
				StringUtils2.toStringOrNull(mId) + ";" +
				StringUtils2.toStringOrNull(mIdTicket) + ";" +
				StringUtils2.toStringOrNull(mContent);
	}

}
