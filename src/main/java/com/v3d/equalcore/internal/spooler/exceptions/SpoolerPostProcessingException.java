package com.v3d.equalcore.internal.spooler.exceptions;

/**
 * Thrown when a spooled file can't be post-processed (compressed, encrypted, encoded).
 */
public class SpoolerPostProcessingException extends Exception {
}
