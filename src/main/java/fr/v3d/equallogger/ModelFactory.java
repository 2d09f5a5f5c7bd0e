/*
 * Builds the Model that LogEngine hands to every logger: createModel takes the calling class and
 * method from the current stack, keeping "N/A" for both when no frame is found, stamps wall-clock
 * milliseconds and formats the text through createMessage.
 */
package fr.v3d.equallogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Model factory.
 */
/* package */ class ModelFactory {

    static @NonNull Model createModel(@NonNull String level,
                                      @NonNull String tag,
                                      @Nullable Throwable throwable,
                                      @Nullable String message,
                                      @Nullable Object... arguments) {

        // Retrieve the stacktrace
        StackTraceElement stackTraceElement = getStackTrace(Thread.currentThread().getStackTrace());
        String method = "N/A";
        String methodClass = "N/A";

        // Check if information could be retrived
        if (stackTraceElement != null) {
            methodClass = stackTraceElement.getClassName();
            method = stackTraceElement.getMethodName();
        }


        return new Model(System.currentTimeMillis(),
                level,
                methodClass,
                method,
                tag,
                createMessage(message, arguments),
                throwable);
    }

    private static @Nullable String createMessage(@Nullable String message,
                                                  @Nullable Object... arguments) {
        if (message == null) {
            return null;
        }

        try {
            // A "%" message is formatted with US locale only when arguments exist: "x=%d" with [5]
            // gives "x=5", while with no arguments the text is returned untouched.
            if (message.contains("%")) {
                if (arguments != null && arguments.length > 0) {
                    message = String.format(Locale.US, message, arguments);
                }
                return message;
            }
        } catch (Exception e) {
            // Nothing to do, manual formatting will be used instead
        }

        // Reached when there is no "%" or String.format threw: "*" marks unformatted text and
        // arguments follow without separators, so "x=" with [5, 6] gives "*x=56".
        StringBuilder builder = new StringBuilder();
        builder.append("*");
        builder.append(message);

        if (arguments != null) {
            for (Object argument : arguments) {
                builder.append(argument);
            }
        }

        return builder.toString();
    }

    /**
     * Parse a stracktrace and extract the method and class which called the logger.
     */
    private static @Nullable StackTraceElement getStackTrace(@NonNull StackTraceElement[] stackTrace) {

        // Iterante through stacktrace
        StackTraceElement stackTraceElement = null;
        boolean hasExtractedElement = false;

        // A frame is kept only when the frame before it was named v, i, w, e or d, so the result
        // is the frame right after the last such match, which is the caller of the outermost such
        // call.
        for (StackTraceElement stackTraceLine : stackTrace) {

            if (hasExtractedElement) {
                stackTraceElement = stackTraceLine;
            }

            hasExtractedElement = (stackTraceLine.getMethodName().equals("v")
                    || stackTraceLine.getMethodName().equals("i")
                    || stackTraceLine.getMethodName().equals("w")
                    || stackTraceLine.getMethodName().equals("e")
                    || stackTraceLine.getMethodName().equals("d"));
        }

        return stackTraceElement;
    }

}
