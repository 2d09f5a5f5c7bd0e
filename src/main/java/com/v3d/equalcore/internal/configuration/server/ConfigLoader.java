package com.v3d.equalcore.internal.configuration.server;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.exception.EQTechnicalException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * This class is responsible for loading the configuration and deserializing it into a
 * dedicated property object.
 */
public abstract class ConfigLoader implements Callable<ServerConfiguration> {

    /**
     * The android context used to access resources and files.
     */
    @NonNull
    private final Context context;

    /**
     * This is a parser of server configuration. It transforms a configuration input stream into our own model.
     */
    @NonNull
    private final ConfigServerParser parser;

    /**
     * Build a new loader.
     * @param context the Android context used to do I/O.
     * @param parser  the server configuration parser.
     */
    ConfigLoader(@NonNull Context context, @NonNull ConfigServerParser parser) {
        this.context = context;
        this.parser = parser;
    }

    /**
     * Build file to save configuration.
     *
     * @return the file used to store configuration.
     */
    public static File configFile(Context context) {
        // A fixed file in the app's private files directory. Loading and deletion both resolve to
        // this same path.
        return new File(context.getFilesDir() + "/com.v3d.eqcore.config.xml");
    }

    /**
     * Load the configuration.
     *
     * @return <code>null</code> if the configuration is up to date; non-null otherwise.
     * @throws EQTechnicalException when an error occurs
     */
    @Nullable
    public abstract ServerConfiguration load() throws EQTechnicalException;

    /**
     * Returns the loaded configuration, or null when load reports nothing new. Exceptions from
     * load pass through unchanged.
     */
    @Nullable
    public ServerConfiguration loadConfiguration() throws EQTechnicalException {
        ServerConfiguration serverConfig = load();
        if (serverConfig != null) {
            EQLog.i("V3D-EQ-CONFIG", "New config");

            return serverConfig;
        } else {
            EQLog.i("V3D-EQ-CONFIG", "Config is uptodate");
        }
        return null;
    }

    /**
     * Get the android context used to access resources and files.
     * @return the original android context.
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Lets the loader run as a Callable, for example on an executor; failures surface through the
     * returned Future.
     */
    @Override
    public ServerConfiguration call() throws Exception {
        return loadConfiguration();
    }

    ServerConfiguration parseStream(InputStream pConfigStream) throws EQTechnicalException {
        EQLog.d("V3D-EQ-CONFIG", "loadFromStream()");

        // Any parse failure, including JSON and Gson errors, becomes EQTechnicalException code
        // 6000 with the cause kept.
        try {
            return parser.parse(pConfigStream);

        } catch (Exception e) {
            EQLog.e("V3D-EQ-CONFIG", "Failed to parse configuration (" + e + ")");
            throw (new EQTechnicalException(6000, "Failed to parse XML to JSON", e));

        } finally {

            // The stream is closed whether parsing succeeded or failed. A close error is ignored
            // so it cannot replace the result or the parse exception.
            if(null != pConfigStream){
                try {
                    pConfigStream.close();
                } catch (IOException pIgnored) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Access to files directory.
     *
     * @param context : Android context for attached application
     * @return File for files directories
     */
    File getFilesDirectory(Context context) {
        // The same directory configFile builds its path on.
        return context.getFilesDir();
    }
}
