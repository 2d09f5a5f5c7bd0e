/*
 * Holds a mutable pair of an event key and an Android Bundle; getMap returns the Bundle and
 * setBundle replaces it.
 */
package com.misarel.sdk.core.events;

import android.os.Bundle;

public class FirebaseEvent {

    private String key;
    private Bundle bundle;

    public FirebaseEvent(String key, Bundle bundle) {
        this.key = key;
        this.bundle = bundle;
    }

    public String getKey() {
        return key;
    }

    public Bundle getMap() {
        return bundle;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

}
