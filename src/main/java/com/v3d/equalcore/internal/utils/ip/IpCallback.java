/*
 * Receives the resulting IP model when an IP address request finishes.
 */
package com.v3d.equalcore.internal.utils.ip;

/**
 * Given the outcome of an IP address request.
 */
public interface IpCallback {

    void onIpResult(IpModel result);
}
