/*
 * Carries one immutable flag from a race call as gateway API data; the constructor sets it once.
 */
package app.gateway.model;

import com.v3d.android.library.gateway.model.abstracts.APIData;

/**
 * Result of a race call: whether the gateway answered with success.
 */
public class RaceData implements APIData {

    public final boolean success;

    public RaceData(boolean success) {
        this.success = success;
    }
}
