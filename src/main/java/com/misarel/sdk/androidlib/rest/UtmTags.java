/*
 * Holds UTM campaign tags and optional AppsFlyer tags for JSON serialization. Jackson reads and
 * writes the annotated fields directly, so the JSON keys are the field names, such as utm_source.
 */
package com.misarel.sdk.androidlib.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UtmTags implements Serializable {

	@JsonProperty String utm_source;
	@JsonProperty String utm_medium;
	@JsonProperty String utm_campaign;
	@JsonProperty String utm_term;
	@JsonProperty String utm_content;

	@JsonProperty public AppsFlyerTags appsFlyerTags;

	/**
	 * The setters are marked ignored so that Jackson maps only the fields and never sees a second
	 * utmSource-style property.
	 */
	@JsonIgnore
	public void setUtmSource(String utm_source) {
		this.utm_source = utm_source;
	}

	@JsonIgnore
	public void setUtmMedium(String utm_medium) {
		this.utm_medium = utm_medium;
	}

	@JsonIgnore
	public void setUtmCampaign(String utm_campaign) {
		this.utm_campaign = utm_campaign;
	}

	@JsonIgnore
	public void setUtmTerm(String utm_term) {
		this.utm_term = utm_term;
	}

	@JsonIgnore
	public void setUtmContent(String utm_content) {
		this.utm_content = utm_content;
	}
}
