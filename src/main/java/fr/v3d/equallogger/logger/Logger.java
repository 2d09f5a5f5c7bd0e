package fr.v3d.equallogger.logger;

import androidx.annotation.NonNull;

import fr.v3d.equallogger.Model;

/**
 * Interface used by loggers (file, console, remote...).
 */
public interface Logger {

    /**
     * Level equals model.getLevel() in every shown call; runs on the logging thread, so slow work
     * should be deferred as FileLogger does.
     */
    void log(@NonNull String level, @NonNull Model model);

}
