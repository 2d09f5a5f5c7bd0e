/*
 * Writes Logger output to Android's Log with a fixed-width tag. On the main thread it also
 * prefixes the message with the pushed prefix functions, indentation and event-callback depth
 * markers. __log and the private static log follow the same path: check whether logging is
 * disabled, build the tag with formatTag and appendEvaluatedTagPrefixTo, build the message with
 * formatMessage, then switch on the level to pick a Log method. The indent counter and the
 * prefix-function stack are static and are changed only after AndroidThreadOps asserts the main
 * thread. Increase and decrease calls must therefore pair up, and a scoped prefix is popped when
 * its scope is destroyed.
 */
package com.misarel.mx.android.debugUtil;

import android.util.Log;

import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.java.AnonymousLogger;
import com.misarel.mx.java.CharOps;
import com.misarel.mx.java.ExceptionOps;
import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.LogChannel;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.LongOps;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.eventUtil.EventInfo;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.LinkedList;

/**
 * Implementation of {@link Logger} that uses {@link Log} as the output. This implementation provides additional features:
 *
 * * It fills in the tag with {@link MxLogger#TAG_PREFIX} for improved logcat organization.
 * * Provides a *indentation system* for the main thread.
 */
public final class MxLogger extends Logger {
    private static final String TAG_PREFIX = "MX";
    private static final String TAG_POSTFIX = "";
    private static final String CLAMPED_TAG_POSTFIX = "...";
    private static final int MAX_TAG_LENGTH = 40;
    /**
     * Ordered oldest first; formatMessage invokes every entry, in that order, for each main-thread
     * message.
     */
    private static final LinkedList<Func<String>> mainThreadMsgPrefixFuncStack = new LinkedList<>();

    static {
        // Keeps the substring end used by formatTag, MAX_TAG_LENGTH minus the postfix length, from
        // going negative.
        if (MxLogger.MAX_TAG_LENGTH < MxLogger.CLAMPED_TAG_POSTFIX.length()) {
            throw new FailsafeException();
        }
    }

    /**
     * Logs the stack trace of the exception immediately at error level.
     */
    public static void logExceptionDirect(Object tag, Exception subject, LogChannel logChannel) {
        // Goes through the private static log, which does not call isAllowedToLog, so only
        // areAllDisabled can suppress this output. The channel is passed in rather than taken from
        // an instance.
        MxLogger.log(tag, ExceptionOps.stackTraceToString(subject), LogLevel.ERROR, logChannel);
    }

    @Override
    public void __log(Object header, Object message, LogLevel logLevel) {
        // Both checks run before any formatting, so a suppressed call never invokes the prefix
        // functions.
        if (areAllDisabled()) {
            return;
        }

        if (!this.isAllowedToLog(logLevel)) {
            return;
        }

        // Uses tryToString for the header and message, whereas the static log calls toString
        // directly.
        final String formattedTag = MxLogger.formatTag(ObjectOps.tryToString(header), this.getAssignedChannel());
        final String formattedMsg = MxLogger.formatMessage(ObjectOps.tryToString(message));

        switch (logLevel) {
            case TRACE:
                Log.v(formattedTag, formattedMsg);
                break;
            case INFO:
                Log.i(formattedTag, formattedMsg);
                break;
            case DEBUG:
                Log.d(formattedTag, formattedMsg);
                break;
            case WARN:
                Log.w(formattedTag, formattedMsg);
                break;
            case ERROR:
                Log.e(formattedTag, formattedMsg);
                break;
            // FATAL throws instead of being written.
            case FATAL:
                throw new NotImplementedException(logLevel);
        }
    }

    /**
     * Shared by all instances; each level adds four spaces in formatMessage.
     */
    private static int currentMainThreadIndentLvl = 0;

    public static void increaseMainThreadIndent() {
        AndroidThreadOps._assertIsOnMain();

        MxLogger.currentMainThreadIndentLvl++;
    }

    public static void decreaseMainThreadIndent() {
        AndroidThreadOps._assertIsOnMain();

        // A decrease without a matching increase throws instead of letting the level go negative.
        if (MxLogger.currentMainThreadIndentLvl == 0) {
            throw new InvalidOperationException("Indentation level is already at 0.");
        }

        MxLogger.currentMainThreadIndentLvl--;
    }

    /**
     * The decrease runs only if delegate returns normally.
     */
    public static void doWithMainThreadIndent(Action delegate) {
        MxLogger.increaseMainThreadIndent();
        delegate.invoke();
        MxLogger.decreaseMainThreadIndent();
    }

    public static void doWithMainThreadIndent(Class spanContextClass,
                                              Func<String> spanLabelFunc,
                                              Action delegate) {
        // START and END are logged at the outer indent level, so they bracket the delegate's
        // indented output. spanLabelFunc is invoked twice, once for each line.
        AnonymousLogger logger = Logger.DIRECT;

        logger.i(spanContextClass, "[START] " + spanLabelFunc.invoke());
        MxLogger.increaseMainThreadIndent();
        delegate.invoke();
        MxLogger.decreaseMainThreadIndent();
        logger.i(spanContextClass, "[END] " + spanLabelFunc.invoke());
    }

    public static void doWithMainThreadIndent(Class spanContextClass,
                                              String spanLabel,
                                              Action delegate) {
        // Wraps the fixed label in a Func that returns it unchanged.
        MxLogger.doWithMainThreadIndent(spanContextClass, () -> spanLabel, delegate);
    }

    public static <T> T doWithMainThreadIndent(Func<T> func) {
        MxLogger.increaseMainThreadIndent();
        final T result = func.invoke();
        MxLogger.decreaseMainThreadIndent();

        return result;
    }

    public static void pushMainThreadMsgPrefixFunc(Func<String> func) {
        AndroidThreadOps._assertIsOnMain();

        if (func == null) {
            throw new NullArgumentException("func");
        }
        // Duplicates are found with equals, so the same func cannot be on the stack twice.
        if (MxLogger.mainThreadMsgPrefixFuncStack.contains(func)) {
            throw new IllegalArgumentException("mainThreadMsgPrefixFuncStack.contains(func)");
        }

        MxLogger.mainThreadMsgPrefixFuncStack.addLast(func);
    }

    @PendingTests
    public static void pushScopedMainThreadMsgPrefixFunc(IScopeHolder scope, Func<String> func) {
        AndroidThreadOps._assertIsOnMain();

        if (scope == null) { throw new NullArgumentException("scope"); }
        scope._assertIsNotDestroyed();
        if (func == null) { throw new NullArgumentException("func"); }

        // The destroy callback pops the same func reference, so the prefix stays until the scope
        // is destroyed or it is popped by hand.
        scope.addOnDestroyedEventCallback(() -> {
            MxLogger.popMainThreadMsgPrefixFunc(func);
        });
        MxLogger.pushMainThreadMsgPrefixFunc(func);
    }

    public static void popMainThreadMsgPrefixFunc(Func<String> func) {
        AndroidThreadOps._assertIsOnMain();

        if (func == null) {
            throw new NullArgumentException("func");
        }
        // Popping a func that is not on the stack does nothing. Removal is by value, so the func
        // need not be the one pushed last.
        if (MxLogger.mainThreadMsgPrefixFuncStack.contains(func)) {
            MxLogger.mainThreadMsgPrefixFuncStack.remove(func);
        }
    }

    private static String formatTag(String original, LogChannel logChannel) {
        final StringBuilder accumulator = new StringBuilder();
        MxLogger.appendEvaluatedTagPrefixTo(accumulator, logChannel);

        // A positive value means the header is too long. With MAX_TAG_LENGTH 40, a 50-char header
        // gives charDelta 10 and is cut to 37 chars plus the three-dot postfix. A 30-char header
        // gives -10 and is padded with 10 spaces, so each tag body is 40 wide.
        final int charDelta = original.length() - MxLogger.MAX_TAG_LENGTH;

        if (charDelta > 0) {
            accumulator.append(original.substring(0, MxLogger.MAX_TAG_LENGTH - MxLogger.CLAMPED_TAG_POSTFIX.length()));
            accumulator.append(MxLogger.CLAMPED_TAG_POSTFIX);
            accumulator.append(MxLogger.TAG_POSTFIX);
        } else {
            accumulator.append(original);
            accumulator.append(MxLogger.TAG_POSTFIX);
            CharOps.repeatInto(accumulator, ' ', Math.abs(charDelta));
        }

        // Marks the main thread with [M] and other threads with [-].
        accumulator.append(AndroidThreadOps.isOnMain() ? "[M]" : "[-]");
        return accumulator.toString();
    }

    private static void appendEvaluatedTagPrefixTo(StringBuilder accumulator, LogChannel logChannel) {
        accumulator.append(MxLogger.TAG_PREFIX);

        // The default channel gets four spaces. This is the same width as a dash, two digits and a
        // space; for example, flag index 3 gives "-03 ", which keeps the tags aligned.
        if (ObjectOps.genericEquals(logChannel, LogChannel.DEFAULT)) {
            accumulator.append("    ");
        } else {
            accumulator.append("-");
            accumulator.append(IntOps.toStringWithLeadingZeros(logChannel.FlagIndex, 2));
            accumulator.append(" ");
        }

        if (!AndroidThreadOps.isOnMain()) {
            final long id = Thread.currentThread().getId();
            // Pads by two spaces per digit that the thread id has fewer than 4.
            final int maxPossibleAmountOfMainThreadAlwaysPresentCharsUsedBeforeThisPart = (Math.max(1, 5 - LongOps.countDigits(id)) - 1) * 2;
            // Example: thread id 7 has one digit, giving (4 - 1) * 2 = 6 spaces. Ids with four or
            // more digits give 0, because of the max with 1.
            CharOps.repeatInto(accumulator, ' ', maxPossibleAmountOfMainThreadAlwaysPresentCharsUsedBeforeThisPart);
        }
    }

    private static String formatMessage(String original) {
        // Off the main thread the message is returned unchanged, since prefixes, indentation and
        // depth markers all rely on the main-thread-only static state.
        if (!AndroidThreadOps.isOnMain()) {
            return original;
        }

        final StringBuilder accumulator = new StringBuilder();

        for (Func<String> elem : MxLogger.mainThreadMsgPrefixFuncStack) {
            accumulator.append(elem.invoke());
        }

        CharOps.repeatInto(accumulator, ' ', MxLogger.currentMainThreadIndentLvl * 4);

        // Markers are written from the deepest level to the outermost. Example: if the callback
        // index is 1 at depth 2 and 0 at depth 1, the prefix is "- 1- - 0- ".
        final int eventCallbackInvocationDepth = EventInfo.getCurrentInvokationDepth();
        int i = eventCallbackInvocationDepth;
        while (i > 0) {
            accumulator.append("-");
            accumulator.append(MxLogger.formatEventCallbackIndexForDepth(i));
            accumulator.append("- ");

            i--;
        }

        accumulator.append(original);

        return accumulator.toString();
    }

    private static String formatEventCallbackIndexForDepth(int depth) {
        return IntOps.toStringWithLeadingSpaces(EventInfo.getCallbackIndexForDepth(depth), 2);
    }
    private static void log(Object header, Object message, LogLevel logLevel, LogChannel logChannel) {
        if (areAllDisabled()) {
            return;
        }

        // Unlike __log, this calls toString directly, so a null header or message throws
        // NullPointerException.
        final String formattedTag = MxLogger.formatTag(header.toString(), logChannel);
        final String formattedMsg = MxLogger.formatMessage(message.toString());

        switch (logLevel) {
            case TRACE:
                Log.v(formattedTag, formattedMsg);
                break;
            case INFO:
                Log.i(formattedTag, formattedMsg);
                break;
            case DEBUG:
                Log.d(formattedTag, formattedMsg);
                break;
            case WARN:
                Log.w(formattedTag, formattedMsg);
                break;
            case ERROR:
                Log.e(formattedTag, formattedMsg);
                break;
            case FATAL:
                throw new NotImplementedException();
        }
    }

}
