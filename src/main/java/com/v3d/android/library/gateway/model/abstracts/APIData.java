package com.v3d.android.library.gateway.model.abstracts;

/**
 * Marks the values that a {@link GatewayAPI} reads out of a gateway's answer.
 */
public interface APIData {
}
