/*
 * Receives the collected IP model once the IP collection has finished.
 */
package com.v3d.equalcore.internal.utils.ip.runner;

import com.v3d.equalcore.internal.utils.ip.IpModel;

/**
 * Given the IP addresses once they are collected.
 */
public interface IpResultListener {

    void onCollectIsDone(IpModel model);
}
