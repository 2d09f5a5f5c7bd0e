/*
 * Same transfer settings as the scoring step, plus an int type in place of the module and bit-rate
 * fields.
 */
package com.v3d.equalcore.external.manager.onclick.stepdetails;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * A throughput test against the best of a list of servers.
 */
public interface EQOnClickShooterStepDetail extends EQOnClickStepDetail {

    List<URL> getUrls();

    HashMap<String, String> getParameters();

    boolean isDownload();

    int getPort();

    int getSocketsNumber();

    int getTimeoutInMilliseconds();

    long getVolumeInBytes();

    int getType();
}
