/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.v3d.equalcore.internal.configuration.exception;

/**
 * A part of the server configuration that can't be turned into the kernel's configuration.
 */
public class ConfigurationParsingException extends Exception {

    public ConfigurationParsingException(String message) {
        super(message);
    }
}
