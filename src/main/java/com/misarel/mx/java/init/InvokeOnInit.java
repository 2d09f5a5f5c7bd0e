/*
 * Declares three method annotations that name init slots, each with a debugOnly flag that defaults
 * to false, plus the exception for a phase run twice.
 */
package com.misarel.mx.java.init;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks static methods that a module's generated InitManifest_ calls in the init slot of the same
 * name.
 */
public final class InvokeOnInit {
    private InvokeOnInit() {
    }

    /**
     * CLASS retention keeps these annotations in the class files but hides them from reflection
     * while the program runs.
     */
    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.METHOD)
    public @interface Early {
        boolean debugOnly() default false;
    }

    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.METHOD)
    public @interface Late {
        boolean debugOnly() default false;
    }

    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.METHOD)
    public @interface ExtraLate {
        boolean debugOnly() default false;
    }

    /**
     * Thrown when an InitManifest_ phase is run a second time.
     */
    public static class MultipleInitCallsException extends RuntimeException {
        /**
         * The message comes from the caller; no default text is supplied.
         */
        public MultipleInitCallsException(String message) {
            super(message);
        }
    }
}
