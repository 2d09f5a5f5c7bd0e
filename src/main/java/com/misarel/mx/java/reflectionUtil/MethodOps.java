package com.misarel.mx.java.reflectionUtil;

import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.ExceptionOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.SequenceOrder;
import com.misarel.mx.java.Sign;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.debugUtil.ExecutionTimer;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.lang.reflect.Method;

/**
 * Static-only helpers. The private constructor prevents instances.
 */
public final
class MethodOps {
    private
    MethodOps() {}

    /***
     * Depending on how this call is made, the index of the object of interest within the results of the call to
     * Thread.getStackTrace() will be relative to this method's position within the stack.
     * @param currentCallWrapperDepth The current wrapping-depth within Thread.getStackTrace(), starting ('0' basis) from the latest called method and working up the call chain from there.
     * @return The specified level's stack-trace element; null if the stack trace could not be acquired.
     */
    public static
    StackTraceElement getCallingStackTraceElement(final int currentCallWrapperDepth) {
        // An index past either end of the trace throws ArrayIndexOutOfBoundsException; it is not
        // caught here.
        try {
            final
            StackTraceElement[] vStackTraceElements = Thread.currentThread().getStackTrace();
            StackTraceElement	stackTraceElement   = vStackTraceElements[ currentCallWrapperDepth ];

                     // If the requested depth lands on Thread's own frame, the next deeper frame
                     // is taken instead.
                     if (stackTraceElement.getClassName().equals(Thread.class         .getCanonicalName())) { // Auto-compensate for one additional call-wrapper-level due to Thread.getStackTrace itself.
                    stackTraceElement = vStackTraceElements[ currentCallWrapperDepth + 1 ];
            } else if (stackTraceElement.getClassName().equals(MethodOps.class   .getCanonicalName())) {
                    // A frame belonging to this class is replaced by the next more recent frame,
                    // one index lower.
                    stackTraceElement = vStackTraceElements[ currentCallWrapperDepth - 1 ];
            }

            return stackTraceElement;
        } catch (final SecurityException e) { // Don't extend the scope of failure.
            return null;
        }
    }

    /***
     * A quick-and-dirty-means to acquire a string representing the most-immediate invocation to the caller of this function.
     * @param currentCallWrapperDepth The current wrapping-depth within Thread.getStackTrace(), starting ('0' basis) from the latest called method and working up the call chain from there.
     * @return A <em>brief</em> description of the method-call (or error-message) occurring at this level in the call-chain.
     */
    public static
    String getCallingStackTraceElementString(final int currentCallWrapperDepth) {
        try {
            // The +1 accounts for this wrapper's own frame, so the caller's depth means the same
            // as for getCallingStackTraceElement.
            return getCallingStackTraceElement
            (
                currentCallWrapperDepth + 1
            ).toString();
        } catch (NullPointerException e) {
            return "(failed to acquire calling line)";
        }
    }

    /***
     * Collect the call-stack descriptions from the 'start' depth towards the 'end' depth (exclusive).
     * @param iCallWrapperDepthStart The starting depth relative to '{@link Thread#getStackTrace()}'.
     * @param iCallWrapperDepthEnd The ending depth to collect at.
     * @return Function call-stack traces relative to the caller of the currently-running function.
     * <p>Useful for (manually-scripted) error-reporting to capture the current-stack-state of the program in an easily-readable form.</p>
     */
    public static
    String[] getCallingStackTraceElementStringRange
    (
        final int iCallWrapperDepthStart, // The index relative to '{@link Thread#getStackTrace()}'.
        final int iCallWrapperDepthEnd    // The index to stop at, which is reversed to the start if the value < 'iCallWrapperDepthStart'.
    ) {
        // Depths run from start towards end, with end excluded. For example, start 2 and end 5
        // give 2, 3, 4, while start 5 and end 2 give 5, 4, 3. Equal bounds give an empty array.
        final int lRange = Math.abs(iCallWrapperDepthEnd -
                                    iCallWrapperDepthStart);

        if (lRange == 0) {
            return new String[0];
        }

        Sign p_sign;
        p_sign = Sign.from(iCallWrapperDepthEnd - iCallWrapperDepthStart);

        String[] xRet = new String[ lRange ];
        for(int i=0; i<lRange; ++i) {
            xRet[ i ] = getCallingStackTraceElementString
            (
                iCallWrapperDepthStart + // Start at requested call-depth.
                i * p_sign.IntValue // Add by value relative to target direction.
            );
        }

        return xRet;
    }

    /***
     * Return the calling-class-name for the function located at the provided call-stack level.
     * @param iCallWrapperDepth The depth relative to '{@link Thread#getStackTrace()}'.
     * @return The class name, or a failure message if it could not be acquired.
     */
    public static
    String getCallingClassName(final int iCallWrapperDepth) {
        // The +1 skips this wrapper's own frame, and a null element becomes the failure text
        // below.
        try { // Rely on the class-name parsed from the stack-information.
            return getCallingStackTraceElement
            (
                iCallWrapperDepth + 1
            ).getClassName();
        } catch (final NullPointerException e) {
            return "(failed to acquire calling class name)";
        }
    }

    /***
     * Traverse object-hierarchy starting from 'klass' upwards (towards {@link Object}) to locate a method by its name 'f' and parameter types.
     * <p>NOTE: The parameter types in 'methodParamClasses' <em>must</em> be matched exactly.</p>
     * @param klass The class type to inspect methods of.
     * @param f Method name.
     * @param methodParamClasses The method's parameter types.
     * @return The method, if a match is found in the inspected type-hierarchy.
     * @throws NoSuchMethodException The method was not found.
     */
    public static
    Method findDeclaredMethodInClassHierarchy
    (
        final Class klass,
        final String f,
        final Class...  methodParamClasses
    ) throws NoSuchMethodException {
        Method method = null;

        /**
         * Because the call to 'Class.getDeclaredMethod' does not traverse class extension chains upwards to look for
         * inherited methods belonging to the specified class' base-class(es), manually recurse upwards to find the
         * matching method in the hierarchy.
         */
        Class targetClass = klass;

        // getDeclaredMethod ignores inherited methods, so the search climbs superclasses until one
        // declares 'f' with exactly these parameter types. An override in a subclass is found
        // before the base method.
        do {
            try {
                method = targetClass.getDeclaredMethod(f, methodParamClasses);
            } catch (final NoSuchMethodException e) {
                if (targetClass != Object.class) {
                    targetClass = targetClass.getSuperclass();
                } else {
                    targetClass = null;
                }
            }
        } while (method == null && targetClass != null);

        if (method == null) {
            // The message lists the parameter types, for example "f(A, B)", so it is clear which
            // overload was missing.
            throw new NoSuchMethodException(f + "(" + (methodParamClasses != null ? ArrayOps.elementsToStringSeparatedBy(", ",
                                                                                                                   methodParamClasses,
                                                                                                                   ClassOps::composeDisplayNameFor) : "") + ")");
        }

        return method;
    }

    private static final boolean LOG_IMPLICIT_INVOCATION_TIMINGS = false;

    /***
     * Invoke a function of a class named by a string, looked up at runtime.
     * @param klass The name of the class to look in for function 'f'.
     * @param f The function to invoke.
     * @param o (optional) instance obj of class 'klass'; null if invoking a static function.
     * @param methodArgs The 'reflected' function-argument-values to pass.
     */
    public static
    void invoke
    (
        final String      klass,
        final String      f,
        @Nullable final Object      o,
        final MethodArg... methodArgs
    ) {
        // Only the named class itself is searched, with no superclass walk, unlike
        // invokeReturning. 'o' is null for static methods, and the method's return value is
        // discarded.
        Logger.DIRECT.i(MethodOps.class,
                                      "Invoking '" + klass + "." + f + "()...");
        ExecutionTimer.measureIn
        (
            TimeUnit.MILLISECONDS,
            () ->
            {
                try {
                    final Class  fkl = Class.forName(klass); // Acquire the class handle of the class that the function belongs to.
                    // The MethodArg types must match the declared parameter types exactly.
                    final Method fn  = fkl.getDeclaredMethod(
                                                      f,
                                                      ArrayOps.convert(
                                                                          methodArgs,
                                                                          Class.class,
                                                                          a -> a._Class
                                                                      )
                                              ); // Find the static or instance function 'f' declared with the given argument types.

                    // Accessibility is captured here and restored in the finally block, so the
                    // shared Method is not left accessible.
                    final boolean bWasAccessibleBefore = fn.isAccessible();
                    fn.setAccessible(true);

                    try {
                        fn.invoke
                        (
                            o,
                            ArrayOps.convert
                            (
                                methodArgs,
                                Object.class,
                                a -> a.Value
                            )
                        );
                    } finally {
                        /**
                         * Make sure to restore the accessibility-state of 'f' regardless of exception or other error
                         * that may occur in the previous block.
                         */
                        fn.setAccessible(bWasAccessibleBefore);
                    }
                } catch(Exception e) {
                    String strCauseChain;
                    // If building the cause chain itself fails, that is logged and the original
                    // error is still reported.
                    try {
                        strCauseChain = "Cause-chain: " + StringOps.appendEndToEndSeparatedBy(" --> ", // Choice of token describes the 'forward-relationship'.
                                        ExceptionOps.getCauseChainIncl(e, SequenceOrder.FIRST_TO_LAST),
                                        ObjectOps.GET_SIMPLE_CLASS_NAME);
                    } catch (Exception eChain) {
                        Logger.DIRECT.e
                        (
                            MethodOps.class,
                            "Failed to compose 'cause-chain'."
                        );

                        strCauseChain = "Cause-chain: " + "N/A";
                    }

                    String strErrorDetails = "--- UNCAUGHT EXCEPTION ---"                             + "\n" +
                                             strCauseChain                                              + "\n" +
                                             ExceptionOps.stackTraceToString(ExceptionOps.getRootCause(e));

                    Logger.DIRECT.e
                    (
                        MethodOps.class,
                        strErrorDetails
                    );

                    // Every failure, including lookup, access and exceptions thrown by the target,
                    // is rethrown unchecked with the original as cause.
                    throw new RuntimeException(e);
                }
            },
            t -> {} // Do nothing with resulting timing information.
        );
    }

    /***
     * Call method 'f' of object 'o' of type 'TTarget' passing in argument values 'methodArgs'.
     * @param klass The class context to find 'f' in (its super-classes are searched too).
     * @param o (optional) The object instance containing method 'f'; null for static methods.
     * @param f The method name to call.
     * @param methodArgs The function's parameters.
     * @param <TTarget> The type of the target object.
     * @param <TReturn> The type the return value is cast to.
     * @return (if one exists) the return value of the invoked function.
     */
    public static
    <TTarget, TReturn> TReturn invokeReturning
    (
        final Class<? super TTarget> klass,
              @Nullable TTarget o,
        final String f,
        final MethodArg... methodArgs
    ) {
        try {
            // Unlike invoke, this walks up the class hierarchy, so inherited and private
            // base-class methods are reachable.
            final Method method = findDeclaredMethodInClassHierarchy
            (
                klass,
                f,
                ArrayOps.convert
                (
                    methodArgs,
                    Class.class,
                    a -> a._Class
                )
            );

            final boolean bWasAccessibleBefore = method.isAccessible();
            method.setAccessible(true);

            try {
                // The cast is unchecked. A wrong TReturn fails at the caller's assignment, and a
                // void method yields null.
                return (TReturn) method.invoke // Return the value, cast to the caller's expected type.
                (
                    o, // For static functions, null; otherwise, an instance reference.
                    ArrayOps.convert
                    (
                        methodArgs,
                        Object.class,
                        a -> a.Value
                    )
                );
            } finally {
                /**
                 * Make sure to restore the accessibility-state of 'f' regardless of exception or other error
                 * that may occur in the previous block.
                 */
                method.setAccessible(bWasAccessibleBefore);
            }
        } catch(Exception e) {
            String strCauseChain;
            try {
                // The same reporting as invoke: log the cause chain and the root-cause trace, then
                // rethrow unchecked.
                strCauseChain = "Cause-chain: " + StringOps.appendEndToEndSeparatedBy(" --> ",
                                ExceptionOps.getCauseChainIncl(e, SequenceOrder.FIRST_TO_LAST),
                                ObjectOps.GET_SIMPLE_CLASS_NAME);
            } catch (Exception eChain) {
                Logger.DIRECT.e(MethodOps.class, "Failed to compose 'cause-chain'.");

                strCauseChain = "Cause-chain: " + "N/A";
            }

            String strErrorDetails = "--- UNCAUGHT EXCEPTION ---"     + "\n" +
                                     strCauseChain                      + "\n" +
                                     ExceptionOps.stackTraceToString(ExceptionOps.getRootCause(e));

            Logger.DIRECT.e
            (
                MethodOps.class,
                strErrorDetails
            );

            throw new RuntimeException(e);
        }
    }

    /**
     * @see MethodOps#invokeReturning(Class, Object, String, MethodArg...)
     * @param o Non-null instance reference having method 'f'.
     * @param f The name of a method declared in the class hierarchy of 'o'.
     * @param methodArgs The function's parameters.
     * @param <TReturn> The type of return-value desired.
     * @return The return value, if one exists.
     */
    public static
    <TReturn> TReturn invokeReturning
    (
        final Object o,
        final String f,
        final MethodArg... methodArgs
    ) {
        // The runtime class of 'o' is the starting point of the search, so 'o' must not be null.
        return MethodOps.<Object, TReturn>invokeReturning
        (
            (Class<Object>) o.getClass(),
            o,
            f,
            methodArgs
        );
    }
}
