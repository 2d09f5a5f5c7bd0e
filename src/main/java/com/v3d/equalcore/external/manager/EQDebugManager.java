/*
 * Reports whether logging is on and the log level as an int.
 */
package com.v3d.equalcore.external.manager;

/**
 * The SDK's logs.
 */
public interface EQDebugManager extends EQManagerInterface {

    boolean isLogEnabled();

    int getLogsLevel();
}
