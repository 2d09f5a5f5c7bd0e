/*
 * Map of attribution tags that also carries an install ID given at construction.
 */
package com.misarel.sdk.androidlib.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

public class AppsFlyerTags extends HashMap {

    /**
     * Fixed tag names; each constant's name() yields exactly this spelling, underscores and case
     * included.
     */
    public enum Keys
    {
        install_time,
        media_source,
        af_channel,
        campaign_id,
        campaign,
        adset,
        af_adset,
        adset_id,
        af_ad,
        adId,
        terms
    }

    @JsonProperty
    String installId;

    public AppsFlyerTags(String installId) {
        this.installId = installId;
    }
}
