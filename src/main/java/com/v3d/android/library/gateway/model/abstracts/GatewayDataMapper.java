package com.v3d.android.library.gateway.model.abstracts;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.raw.RawGateway;

/**
 * Maps the current {@link GatewayData} to a raw gateway.
 */
abstract public class GatewayDataMapper<D extends GatewayData> {

    /** The last data we mapped */
    @Nullable
    public D mLastData = null;

    /**
     * Default constructor
     */
    public GatewayDataMapper() {
    }

    /**
     * @return the corresponding raw gateway
     */
    @Nullable
    public abstract RawGateway map(@Nullable D gatewayData);

}
