/*
 * Callback pair: onSetupDone carries the winning URL and its setup time, onFailure an error code
 * with a message.
 */
package com.v3d.equalcore.internal.scenario.bestserver.listener;

import java.net.URL;

/**
 * Outcome of a best server search: the quickest server and its setup time, or the failure of
 * every probe.
 */
public interface BestServerListener {

    void onSetupDone(URL bestUrl, long setupTimeMs);

    void onFailure(int errorCode, String message);
}
