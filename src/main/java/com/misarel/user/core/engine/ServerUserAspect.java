/*
 * Carries one user aspect entry parsed from JSON and exposes it through both the Province and
 * Interest interfaces. Only @JsonProperty fields take part in JSON, and the active flag is purely
 * local state.
 */
package com.misarel.user.core.engine;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.user.api.Interest;
import com.misarel.user.api.Province;

@JsonAutoDetect(
	fieldVisibility = Visibility.NONE,
	getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class ServerUserAspect implements RestObject, Province, Interest {

	@JsonProperty
	private Integer typeId;

	@JsonProperty
	private Integer index;

	@JsonProperty
	private String key;

	@JsonProperty
	@Loggable
	private String text;

	@JsonProperty
	private MultiMediaFile icon;

	@JsonProperty
	private Integer sort;

	/**
	 * Not annotated, so it is never read from or written to JSON and starts false for every parsed
	 * instance.
	 */
	private boolean active;

	public ServerUserAspect() {
	}

	@Override
	public boolean isActive() {
		return this.active;
	}

	/**
	 * Returns the Interest view of this object so Interest-typed code can chain the call.
	 */
	@Override
	public Interest setActive(boolean state) {
		this.active = state;
		return this;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public MultiMediaFile getIcon() { return icon; }

	/**
	 * Resolves the numeric typeId through UserAspects.get each time it is called; nothing is
	 * cached.
	 */
	public UserAspects getType() {
		return UserAspects.get(typeId);
	}

	@Override
	public Integer getIndex() {
		return index;
	}
}
