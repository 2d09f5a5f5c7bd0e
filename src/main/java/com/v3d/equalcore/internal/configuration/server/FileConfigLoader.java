package com.v3d.equalcore.internal.configuration.server;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.exception.EQTechnicalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * ConfigLoader that load a configuration from File
 */
public class FileConfigLoader extends ConfigLoader {

    /**
     * Build a loader instance.
     *
     * @param context the Context used to access Android resources.
     */
    public FileConfigLoader(Context context) {
        super(context, new ConfigServerParser());
    }

    private ServerConfiguration loadFromFile(File pConfigFile) throws FileNotFoundException, EQTechnicalException {
        EQLog.d("V3D-EQ-CONFIG", "load from file");

        // parseStream closes the stream in every case, so no close is needed here.
        return parseStream(new FileInputStream(pConfigFile));
    }

    /**
     * Never returns null, so loadConfiguration always treats a successful file load as a new
     * configuration.
     */
    @NonNull
    @Override
    public ServerConfiguration load() throws EQTechnicalException {
        ServerConfiguration result;
        try {
            // Parse failures come out of parseStream as EQTechnicalException code 6000. Only a
            // missing file is mapped to 6004 here.
            result = loadFromFile(configFile(getContext()));
        } catch (FileNotFoundException exception) {
            // A missing configuration file is reported as a load failure.
            throw new EQTechnicalException(6004, "Failed to load configuration");
        }
        return result;
    }

    /**
     * Delete current config file.
     *
     * @return <code>true</code> if config file has been deleted ; <code>false</code> otherwise
     */
    public boolean deleteFile() {
        // Returns false when the file did not exist or could not be removed.
        return configFile(getContext()).delete();
    }
}
