/*
 * Holds one voice call event: its time, call id, state, number, direction, and two caller-supplied
 * flags, extraFlag and fromLog. Every field is set by a constructor, and only callId can change
 * afterwards, through setCallId.
 */
package com.v3d.equalcore.internal.provider.impl.voice.utils;

import com.v3d.equalcore.internal.kpi.enums.EQDirection;

public class VoiceCallInfo {

	/**
	 * Same as the full constructor, with fromLog set to false.
	 */
	public VoiceCallInfo(long timestamp, int callId, VoiceCallState state, String number, EQDirection direction, boolean isExtra) {
		this(timestamp, callId, state, number, direction,isExtra,false);
	}
	
	public VoiceCallInfo(long timestamp, int callId, VoiceCallState state, String number, EQDirection direction, boolean isExtra, boolean isFromLog) {
		this.timestamp = timestamp;
		this.callId = callId;
		this.state = state;
		this.number = number;
		this.direction = direction;
		this.extraFlag = isExtra;
		this.fromLog = isFromLog;
	}
	
	private long timestamp;
	private int callId;
	private VoiceCallState state;
	private String number;
	private EQDirection direction;
	private boolean fromLog = false;
	private boolean extraFlag = false;
	
	/**
	 * @return the callId
	 */
	public int getCallId() {
		return callId;
	}
	/**
	 * @return the direction
	 */
	public EQDirection getDirection() {
		return direction;
	}
	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}
	/**
	 * @return the state
	 */
	public VoiceCallState getState() {
		return state;
	}
	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}
	/**
	 * An Integer argument is equal when its value is callId; any other argument falls back to
	 * Object identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Integer) {
			return ((Integer)o).intValue() == callId;
		} else
			return super.equals(o);
	}
	
	public boolean isExtraFlag() {
		return extraFlag;
	}
	
	public boolean isFromLog() {
		return fromLog;
	}
	
	@Override
	public String toString() {
		return "callId="+callId+
				",timestamp="+timestamp+",state="+state+
				",number="+number+",direction="+direction+
				",fromLog="+extraFlag;
	}

	/**
	 * The only setter; every other field keeps its constructor value.
	 */
	public void setCallId(int callId) {
        this.callId = callId;
    }
}
