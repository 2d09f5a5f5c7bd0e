/*
 * Single-method callback, so a lambda can stand in for it.
 */
package com.v3d.equalcore.internal.handsfreedetection;

/**
 * Told when a hands-free detection pass has sent its KPIs.
 */
public interface HandsFreeDetection {

    void onCompleted();
}
