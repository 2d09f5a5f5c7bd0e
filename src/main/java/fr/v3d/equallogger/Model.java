package fr.v3d.equallogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Simple model used to log data
 */
public class Model {

    /**
     * Timestamp of this event
     */
    private final long mTimestamp;

    /**
     * Log level
     */
    @NonNull
    private final String mLevel;

    /**
     * Name of the class calling the log
     */
    @NonNull
    private final String mClass;

    /**
     * Name of the method calling the log
     */
    @NonNull
    private final String mMethod;

    /**
     * Tag of this event
     */
    @NonNull
    private final String mTag;

    /**
     * Event message
     */
    @Nullable
    private final String mMessage;

    /**
     * Throwable wrapped by this event
     */
    @Nullable
    private final Throwable mException;

    /**
     * Constructor
     */
    Model(long timestamp,
          @NonNull String level,
          @NonNull String methodClass,
          @NonNull String method,
          @NonNull String tag,
          @Nullable String message,
          @Nullable Throwable exception) {
        // All fields are final and set once here, so a Model can be handed to another thread, as
        // FileLogger does, without copying.
        mTimestamp = timestamp;
        mLevel = level;
        mClass = methodClass;
        mMethod = method;
        mTag = tag;
        mMessage = message;
        mException = exception;
    }

    /**
     * Wall-clock time in ms from System.currentTimeMillis, not the nanoTime used for durations.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    public @NonNull String getLevel() {
        return mLevel;
    }

    /**
     * Fully qualified class name of the caller, or "N/A" when the stack scan found none.
     */
    public @NonNull String getClassName() {
        return mClass;
    }

    public @NonNull String getMethod() {
        return mMethod;
    }

    public @NonNull String getTag() {
        return mTag;
    }

    /**
     * Already formatted; null only when the caller passed a null message.
     */
    public @Nullable String getMessage() {
        return mMessage;
    }

    public @Nullable Throwable getException() {
        return mException;
    }
}
