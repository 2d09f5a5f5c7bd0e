/*
 * Static reader of the attribution tags that the SDK's configuration stores under the UtmTags
 * class key.
 */
package com.misarel.sdk.core.monitors;

import com.misarel.sdk.androidlib.rest.UtmTags;
import com.misarel.sdk.api.Sdk;

/**
 * The install attribution of the app, as the SDK's configuration holds it.
 */
public class AppsFlyerService {

    /**
     * Null while no attribution is known.
     */
    public static UtmTags getUtmTags() {
        return Sdk.conf().getProperty(UtmTags.class);
    }
}
