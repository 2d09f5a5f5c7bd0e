/*
 * A checked exception that carries why the classifier model could not be loaded, including wrapped
 * I/O errors.
 */
package com.v3d.equalcore.internal.provider.impl.classifier.exception;

/**
 * Thrown when the indoor/outdoor classifier asset cannot be read as a model.
 */
public class EQMalformedAssetsException extends Exception {

    public EQMalformedAssetsException(String message) {
        super(message);
    }
}
