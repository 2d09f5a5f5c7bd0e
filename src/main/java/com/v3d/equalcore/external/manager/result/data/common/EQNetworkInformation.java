/*
 * Parcelable network identity: the service provider name, and the private and public IP addresses
 * as strings, each with an int protocol code.
 */
package com.v3d.equalcore.external.manager.result.data.common;

import android.os.Parcelable;

public interface EQNetworkInformation extends Parcelable {
    String getInternetServiceProvider();

    String getPrivateIpAddress();

    int getProtocolPrivateIpAddress();

    int getProtocolPublicIpAddress();

    String getPublicIpAddress();
}
