/*
 * Sets up and manages on-device logging from one configured maximum level. The constructor
 * resolves the files/logs directory, resets GLog and the shared Loggers (adding a FileLogger when
 * logging is enabled), and builds the upload LogSender around the "trace" web service.
 * isLogEnabled and toLogLevel both read the same getConfig().getMax() value, so a single number
 * decides whether logs are written and at what level. start clears the directory when logging is
 * disabled, setDebugLogger rolls the current file before starting the upload, and
 * deactivateProtection leaves safe mode and asks the weakly held listener to restart.
 */
package com.v3d.equalcore.internal.debug;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.GLog;
import com.v3d.android.library.logger.EQLog;
import com.v3d.android.library.logger.Loggers;
import com.v3d.android.library.logger.loggers.FileLogger;
import com.v3d.android.library.logger.loggers.Logger;
import com.v3d.equalcore.internal.DebugListener;
import com.v3d.equalcore.internal.api.LogApi;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.debug.upload.LogSender;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.scenario.criteria.UrlRangeCriteria;
import com.v3d.equalcore.internal.spooler.SpoolSendResultListener;
import com.v3d.equalcore.internal.utils.FileUtils;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;
import com.v3d.equalcore.internal.webservice.endpoint.TraceEndPoint;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Keeps the log files under the files/logs directory and sets the log level from
 * getConfig().getMax(). It also uploads the rolled logs through the upload LogSender.
 */
public class EQDebugManager extends BaseManager<UrlRangeCriteria> implements LogApi {

    /**
     * Null when building the path throws; clearLogs and getLogSize check for null, and no file
     * logger is created in that case.
     */
    private final File logDir;
    /**
     * Null when logging is disabled or logDir is null; setDebugLogger then skips the roll step and
     * only starts the upload.
     */
    @Nullable
    private final FileLogger fileLogger;
    @NonNull
    private final LogSender logCollector;
    @NonNull
    private final ManagerRegistry eventDispatcher;
    /**
     * Held weakly so this manager does not keep the listener alive; deactivateProtection skips the
     * restart once it has been collected.
     */
    @NonNull
    private final WeakReference<DebugListener> listenerRef;

    /**
     * Default Constructor
     *
     * @param context            The context
     * @param config             Criteria the criteria used to configure the provider
     * @param executor           Thread executor objects
     * @param webServiceRegistry: web service registry
     */
    public EQDebugManager(@NonNull Context context,
                          @NonNull UrlRangeCriteria config,
                          @NonNull TaskExecutor executor,
                          @NonNull WebServiceRegistry webServiceRegistry,
                          @NonNull ManagerRegistry eventDispatcher,
                          @NonNull WeakReference<DebugListener> webListener,
                          @NonNull Looper looper) {
        super(context, config);

        this.eventDispatcher = eventDispatcher;
        this.listenerRef = webListener;

        File dir = null;
        FileLogger logger = null;

        // The final field is assigned in finally so it is set exactly once whether or not building
        // the path throws; on failure it keeps the null it started with.
        try {
            dir = new File(context.getFilesDir() + "/logs");
        } catch (Exception e) {
            EQLog.w("V3D-EQ-LOG", e.getLocalizedMessage());
        } finally {
            this.logDir = dir;
        }
        // GLog receives the directory only when logging is enabled, otherwise null, together with
        // the raw configured level.
        GLog.resetLoggers(isLogEnabled() ? logDir : null, config.getMax());
        Loggers loggers = Loggers.INSTANCE;
        // Drops every logger registered earlier on the shared instance, so a rebuilt manager does
        // not leave an older file logger writing alongside the new one.
        loggers.clearLoggers();
        if (isLogEnabled()) {
            // A max of -1 counts as enabled because it is below 5, yet maps to OFF here, so the
            // file logger is then created with level OFF.
            Logger.LogLevel logLevel = toLogLevel(config.getMax());
            if (logDir != null) {
                logger = new FileLogger(logLevel, logDir, 5_000_000L, "");
                loggers.addLogger(logger);
            }
        }
        this.fileLogger = logger;

        TraceEndPoint trace = (TraceEndPoint) webServiceRegistry.getService("trace");

        this.logCollector = new LogSender(executor, trace, logDir, looper);
    }

    /**
     * Maps a server level through LogLevelServer: for example 3 gives WARNING and 5 gives OFF,
     * while a value matching no constant, such as 0 or 7, yields null and also ends as OFF.
     */
    @NonNull
    public Logger.LogLevel toLogLevel(int value) {
        LogLevelServer logLevelServer = LogLevelServer.getServerLevel(value);
        if (logLevelServer != null) {
            switch (logLevelServer) {
                case EQLogLevelServerVerbose:
                    return Logger.LogLevel.VERBOSE;
                case EQLogLevelServerInfo:
                    return Logger.LogLevel.INFO;
                case EQLogLevelServerWarning:
                    return Logger.LogLevel.WARNING;
                case EQLogLevelServerError:
                    return Logger.LogLevel.ERROR;
                case EQLogLevelServerNoLog:
                default:
                    return Logger.LogLevel.OFF;
            }
        } else {
            return Logger.LogLevel.OFF;
        }
    }

    @Override
    public void clearLogs() {
        EQLog.v("V3D-EQ-LOG", "clean logs folder");
        // Delete all logs files
        if (logDir != null) {
            FileUtils.clearDirectory(logDir);
        }
    }

    @Override
    public void deactivateProtection() {
        SafeModeManager safeModeMgr = SafeModeManager.getInstance();
        safeModeMgr.deactivateSafeMode();
        safeModeMgr.clearData();

        DebugListener debugListener = listenerRef.get();
        if (debugListener != null) {
            debugListener.restart();
        }
    }

    @Override
    public long getLogSize() throws EQTechnicalException {
        EQLog.v("V3D-EQ-LOG", "get the logs size");
        // Fails with code 10002 rather than returning 0 when the directory could not be resolved.
        if (logDir == null) {
            throw new EQTechnicalException(10002, "Failed to get Logs Files Dir");
        }
        return FileUtils.getFolderSize(logDir);

    }

    @Override
    public int getLogsLevel() {
        return this.getConfig().getMax();
    }

    /**
     * Enabled for any max below 5, the NoLog server level: 1 to 4, and also -1 or 0, count as
     * enabled, while 5 and above disable logging.
     */
    @Override
    public boolean isLogEnabled() {
        // Parse the log config
        return this.getConfig().getMax() < LogLevelServer.EQLogLevelServerNoLog.mServerLevel;
    }

    /**
     * Removes log files kept from earlier runs when the current configuration disables logging;
     * when enabled nothing is done here.
     */
    @Override
    protected void start() {
        // If log is disabled
        if (!this.isLogEnabled()) {
            // Clear the logs files
            this.clearLogs();
        }
    }

    @Override
    protected void stop(EQKpiEvents kpiEvents) {

    }

    /**
     * Delegates to the spooler manager, which sends KPIs and reports the outcome to the given
     * listener; the second argument is always true here.
     */
    @Override
    public void setLogWriter(SpoolSendResultListener listener) {
        eventDispatcher.getSpoolerManager().sendKpis(listener, true);
    }

    @Override
    public void setDebugLogger(LogFileEvent logFileEvent) {
        if (fileLogger != null) {
            fileLogger.rollCurrentLogFile();
        }
        logCollector.sendLogs(logFileEvent);
    }

    @Override
    public String getName() {
        return "DEBUG";
    }

    /**
     * Log levels as configured by the server.
     */
    private enum LogLevelServer {
        EQLogLevelServerDefault(-1),
        EQLogLevelServerVerbose(1),
        EQLogLevelServerInfo(2),
        EQLogLevelServerWarning(3),
        EQLogLevelServerError(4),
        EQLogLevelServerNoLog(5);

        private final int mServerLevel;

        LogLevelServer(int serverLevel) {
            mServerLevel = serverLevel;
        }

        /**
         * Linear search for an exact match on the numeric level; unknown values give null, which
         * toLogLevel turns into OFF.
         */
        @Nullable
        public static LogLevelServer getServerLevel(int serverLevel) {

            for (LogLevelServer level : LogLevelServer.values()) {
                if (level.mServerLevel == serverLevel) {
                    return level;
                }
            }
            return null;
        }
    }
}
