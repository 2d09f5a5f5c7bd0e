package com.v3d.equalcore.internal.cube.exception;

/**
 * Thrown when a cube is used before its initialisation.
 */
public class NotInitializedException extends Exception {
}
