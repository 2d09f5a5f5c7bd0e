/*
 * Turns a throwable and its chain of causes into a short text trace. It prints the exception
 * itself and its first causes, then only the deepest causes, each with a capped number of frames
 * whose class names match none of the prefixes in stackFilter. getStackTrace walks the chain and
 * hands each throwable's frames to getStackElements, which asks filter whether to keep each frame.
 */
package com.misarel.sdk.javalib.exceptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Generates a clean and trimmed down stacktrace out of an exception, and filters out lines that
 * are considered internals, and thus unwanted in client side logging.
 */
@SuppressWarnings({"unused"})
public class StackTraceBuilder {

    // Class-name prefixes; a frame whose class starts with any of them is left out. This is shared
    // static state that filter reads on every call.
    static final List<String> stackFilter = new ArrayList<>();

    // Frame limit for the outermost throwable; every later cause gets maxCauseLines frames
    // instead.
    static int maxPrimaryLines = 10;

    static int maxCauseLines = 4;

    // Together with maxRootCauses, this caps the printed throwables at maxFirstCauses +
    // maxRootCauses: the first two of the chain and the last two.
    static int maxFirstCauses = 2;

    static int maxRootCauses = 2;


    public static String getStackTrace(Throwable e) {
        List<Throwable> throwableList = ExceptionUtils.getThrowableList(e);
        StringBuilder sb = new StringBuilder();
        int maxLines = maxPrimaryLines;
        for (int i = 0; i < throwableList.size(); i++) {
            if (i >= maxFirstCauses) {
                // Skips the middle of the chain. With 6 throwables, indices 0 and 1 print, then i
                // jumps from 2 to 4, so 4 and 5 print. With 3 throwables, max keeps i at 2, so
                // nothing is skipped or repeated.
                i = Math.max(i, throwableList.size() - maxRootCauses);
            }

            Throwable t = throwableList.get(i);
            String message = t.toString();
            // Keeps only the text before "; nested exception is"; when p is 0 or -1 the message
            // stays whole.
            int p = message.indexOf("; nested exception is");
            if (p > 0) {
                message = message.substring(0, p);
            }

            if (i > 0) {
                sb.append("\nCaused by: ");
            }
            sb.append(message);

            sb.append(getStackElements(t.getStackTrace(), 0, maxLines));
            maxLines = maxCauseLines;
        }

        return sb.toString();
    }

    public static String getStackElements(StackTraceElement[] elements, int skipLines) {
        return getStackElements(elements, skipLines, maxPrimaryLines);
    }

    private static String getStackElements(StackTraceElement[] elements, int skipLines, int maxLines) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : elements) {
            // skipLines counts raw frames before filtering, while maxLines counts only the frames
            // that pass the filter.
            if (skipLines-- > 0) continue;
            if (!filter(element)) continue;
            if (maxLines-- <= 0) break;
            sb.append("\nat ").append(element);
        }
        return sb.toString();
    }

    private static boolean filter(StackTraceElement element) {
        for (String filter : stackFilter) {
            if (element.getClassName().startsWith(filter)) return false;
        }
        return true;
    }
}
