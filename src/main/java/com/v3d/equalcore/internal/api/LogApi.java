/*
 * Declares log control: a spool-send listener as log writer, a debug logger, clearing, and reading
 * size, level and enabled state.
 */
package com.v3d.equalcore.internal.api;

import com.v3d.equalcore.internal.debug.LogFileEvent;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.spooler.SpoolSendResultListener;

public interface LogApi extends Api {
    void setLogWriter(SpoolSendResultListener listener);

    void setDebugLogger(LogFileEvent listener);

    void clearLogs();

    void deactivateProtection();

    /**
     * Callers must handle EQTechnicalException.
     */
    long getLogSize() throws EQTechnicalException;

    int getLogsLevel();

    boolean isLogEnabled();
}
