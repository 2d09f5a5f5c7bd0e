/*
 * A stateless Callback that passes each call's argument array to a static GeolocationModule
 * method.
 */
package com.reactnativecommunity.geolocation;

import com.facebook.react.bridge.Callback;

public final class _$$Lambda$GeolocationModule$t1IcRBuFJjG5WL9iGcaUx4PHYJg implements Callback {
    /**
     * This is the only instance, because the constructor is private.
     */
    public static final _$$Lambda$GeolocationModule$t1IcRBuFJjG5WL9iGcaUx4PHYJg INSTANCE = new _$$Lambda$GeolocationModule$t1IcRBuFJjG5WL9iGcaUx4PHYJg();

    private _$$Lambda$GeolocationModule$t1IcRBuFJjG5WL9iGcaUx4PHYJg() {
    }

    @Override
    public final void invoke(Object[] objArr) {
        GeolocationModule._lambda$startObserving$7(objArr);
        throw null;
    }
}
