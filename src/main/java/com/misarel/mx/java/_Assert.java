/*
 * Static null and state checks that throw a project exception when a condition fails: the general
 * assertion throws AssertionFailureException, the Argument helpers throw NullArgumentException and
 * hand the checked value back, and the State helpers throw InvalidOperationException.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.AssertionFailureException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;

public final class _Assert {

    private _Assert() {
    }

    /**
     * The message is the expected condition, so identifier "name" gives "name != null".
     */
    public static void notNull(Object refValue, String refIdentifier) {

        if (refValue == null) {

            throw new AssertionFailureException(refIdentifier + " != null");
        }
    }

    public static final class Argument {

        private Argument() {
        }

        public static Object notNull(Object refValue) {

            if (refValue == null) {

                throw new NullArgumentException();
            }

            return refValue;
        }

        /**
         * Returning the argument lets a check sit inline in an assignment; the Object overload
         * above loses the type, so its callers must cast.
         */
        public static <T> T notNull(T refValue, String refIdentifier) {

            if (refValue == null) {

                throw new NullArgumentException(refIdentifier);
            }

            return refValue;
        }
    }

    public static final class State {

        private State() {
        }

        /**
         * Fails when the condition holds; notFalse below is the inverse and fails when it does
         * not.
         */
        public static void notTrue(boolean value) {

            if (value) {

                throw new InvalidOperationException();
            }
        }

        public static void notTrue(boolean value, String label) {

            if (value) {

                throw new InvalidOperationException(label);
            }
        }

        public static void notFalse(boolean value) {

            if (!value) {

                throw new InvalidOperationException();
            }
        }

        public static void notFalse(boolean value, String label) {

            if (!value) {

                throw new InvalidOperationException(label);
            }
        }
    }
}
