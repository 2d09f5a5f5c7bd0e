package com.v3d.equalcore.internal.cube.exception;

/**
 * Thrown when a cube value is not of the expected type.
 */
public class InvalidTypeException extends RuntimeException {
}
