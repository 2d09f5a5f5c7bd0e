/*
 * Copies an object by writing it to an in-memory byte stream and reading it back, so every object
 * it reaches is copied too. The implementing class and everything it holds must be Serializable,
 * or the copy fails.
 */
package com.misarel.sdk.javalib.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An object that copies itself with everything it holds, through Java serialization.
 */
public interface DeepCloneable<T> {

    /**
     * False by default; an implementation may report that it is a copy.
     */
    default Boolean isCloned() {
        return false;
    }

    @SuppressWarnings("unchecked")
    default T deepClone() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (Exception e) {
            // Any failure, such as a field that can't be serialized, becomes an unchecked
            // IllegalStateException that keeps the cause.
            throw new IllegalStateException("Cannot clone " + getClass().getSimpleName(), e);
        }
    }
}
