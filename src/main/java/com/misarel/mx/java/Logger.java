package com.misarel.mx.java;

import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.debugUtil.SystemLogger;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisplayName;

import java.util.HashSet;

/**
 * Base for all loggers. The channel mask, the listeners, the direct-use target and the disable
 * flag are static, so every instance shares them; subclasses only implement __log.
 */
public abstract class Logger {
	/**
	 * Second builder step: a policy must be chosen before the tag, because setPolicy on the built
	 * logger rejects null.
	 */
	public interface Ref2<T extends Logger> {
		@Deprecated
		default Ref3<T> setEnabled(boolean value) {
			return this.setPolicy(value ? LogPolicy.ALLOW_ALL : LogPolicy.DISALLOW_ALL);
		}
		Ref3<T> setPolicy(LogPolicy policy);
	}

	public interface IListener {
		void onCallback(LogLevel logLevel, Object callerTag, Object message);
	}

	/**
	 * First builder step: the channel is optional, and skipping it leaves LogChannel.DEFAULT.
	 */
	public interface Ref1<T extends Logger> extends Ref2<T> {
		Ref2<T> setCustomChannel(LogChannel value);
	}

	/**
	 * Last builder step: setting the tag builds the logger and returns it, so each call creates a
	 * new instance.
	 */
	public interface Ref3<T extends Logger> {
		T setTagGetterFunc(Func<String> getterFunc);

		default T setTag(String value) {
			// The tag is captured once and never recomputed.
			return this.setTagGetterFunc(() -> value);
		}
		default T setTagFromDisplayNameOf(Class<?> clazz) {
			return this.setTag(ClassOps.composeDisplayNameFor(clazz));
		}
		default T setTagFromDisplayNameOf(Class<?> clazz, String postfix) {
			return this.setTag(ClassOps.composeDisplayNameFor(clazz) + "." + postfix);
		}
		default T setTagFromDisplayNameOf(Class<?> clazz, Func<String> getStateInfo) {
			throw new NotImplementedException();
		}
	}

	private static LogChannelMask visibleChannelMask;
	private static final LogLevel DEFAULT_LOG_MODE = LogLevel.TRACE;
	private static boolean areAllDisabled;
	/**
	 * DIRECT goes through the anonymous logger's _log and skips log(), so no policy or
	 * channel-mask check applies. Listeners still receive the message even while direct use is
	 * off.
	 */
	public static final AnonymousLogger DIRECT;
	private LogPolicy policy;

	private LogChannel assignedChannel = LogChannel.DEFAULT;
	private static final HashSet<IListener> listeners = new HashSet<>();
	private static final Object listenersSyncLock = new Object();
	private static Class<? extends Logger> defaultSubclass = SystemLogger.class;

	private static Logger directUseInstance;
	private static boolean isDirectUseEnabled;

	private Func<String> getTag;

	private Func<String> msgPrefixFunc;

	static {
		// Forwards to the direct use instance while direct use is enabled.
		final Logger direct = new Logger() {
			@Override public void __log(Object callerTag, Object message, LogLevel mode) {
				if(!isDirectUseEnabled) return;
				directUseInstance.__log(callerTag, message, mode);
			}
		};
		DIRECT = new AnonymousLogger() {
			@Override
			public void v(Object callerTag, Object message) {
				direct._log(callerTag, message, LogLevel.TRACE);
			}
			@Override
			public void i(Object callerTag, Object message) {
				direct._log(callerTag, message, LogLevel.INFO);
			}
			@Override
			public void d(Object callerTag, Object message) {
				direct._log(callerTag, message, LogLevel.DEBUG);
			}
			@Override
			public void w(Object callerTag, Object message) {
				direct._log(callerTag, message, LogLevel.WARN);
			}
			@Override
			public void e(Object callerTag, Object message) {
				direct._log(callerTag, message, LogLevel.ERROR);
			}
		};
		// This sets the mask to ALL so that isAllowedToLog never reads a null mask.
		resetVisibleChannelMask();
	}

	/**
	 * One object serves as all three builder steps; build() runs only when the tag getter is set.
	 */
	private static final class InstanceBuilder<T extends Logger> implements Ref1<T>, Ref2<T>, Ref3<T> {
		private final Class<T> loggerClass;
		private LogPolicy policy;
		private LogChannel customChannel;
		private Func<String> tagGetterFunc;
		public InstanceBuilder(Class<T> loggerClass) {
			this.loggerClass = loggerClass;
		}
		@Override public InstanceBuilder<T> setCustomChannel(LogChannel value) {
			customChannel = value;
			return this;
		}
		@Override public InstanceBuilder<T> setPolicy(LogPolicy value) {
			policy = value;
			return this;
		}
		@Override public T setTagGetterFunc(Func<String> getterFunc) {
			tagGetterFunc = getterFunc;
			return build();
		}
		private T build() {
			var inst = ClassOps.newInstanceOf(loggerClass);
			inst.setPolicy(policy);
			inst.setTagGetterFunc(tagGetterFunc);
			// The channel is overridden only when one was given, so the field default stays
			// otherwise.
			if(customChannel != null) inst.setCustomChannel(customChannel);
			return inst;
		}
	}

	public static <T extends Logger> Ref1<T> newInstanceOf(Class<T> loggerClass) {
		return new InstanceBuilder<>(loggerClass);
	}

	public static void setDefaultSubclass(Class<? extends Logger> value) {
		// Setting the same class again keeps the current direct-use instance instead of building a
		// new one.
		if(defaultSubclass == value && directUseInstance != null) return; // No-changes short circuit
		defaultSubclass = value;
		if(value != null) {
			isDirectUseEnabled = true;
			directUseInstance = newDefaultInstance().setEnabled(true).setTagFromDisplayNameOf(Logger.class, "DirectUseInstance");
		} else {
			// With null, DIRECT messages stop at the isDirectUseEnabled check in __log.
			isDirectUseEnabled = false;
			directUseInstance = null;
		}
	}

	/**
	 * @implNote Uses the 1's of the bitfield to determine whether a given log message will show up,
	 * this may include messages that aren't necessarily coming from the {@link Logger} itself,
	 * since multiple {@link Logger} instances may have the same {@link LogChannel}.
	 */
	public static void setVisibleChannelMask(LogChannelMask value) {
		// Rejecting null here keeps isAllowedToLog free of a null dereference.
		if(value == null) throw new NullArgumentException("arg");
		visibleChannelMask = value;
	}
	public static void setVisibleChannelMask(LogChannel first, LogChannel... additional) {
		// The first channel is required, so the mask always holds at least one channel.
		setVisibleChannelMask(LogChannelMask.combineFlags(ArrayOps.prependOf(LogChannel.class, first, additional)));
	}
	public static void resetVisibleChannelMask() {
		setVisibleChannelMask(LogChannelMask.ALL);
	}
	public static void addListener(IListener callback) {
		// The lock is reentrant and _log iterates the set while holding it. A listener that adds
		// or removes listeners from onCallback would change the HashSet mid-iteration.
		synchronized(listenersSyncLock) {
			// Being a set, adding the same listener twice keeps one entry.
			listeners.add(callback);
		}
	}
	public static void removeListener(IListener callback) {
		synchronized(listenersSyncLock) {
			listeners.remove(callback);
		}
	}
	/**
	 * The flag is exposed through areAllDisabled() only; isAllowedToLog does not consult it.
	 */
	public static void disableAll() {
		areAllDisabled = true;
	}

	@SuppressWarnings("unchecked")
	public static Ref1<? extends Logger> newDefaultInstance() {
		return newInstanceOf((Class<? extends Logger>) defaultSubclass);
	}
	public static Ref3<? extends Logger> newDefaultInstance(LogPolicy policy) {
		return newDefaultInstance().setPolicy(policy);
	}
	public static Ref3<? extends Logger> newDefaultInstance(LogChannel customChannel, LogPolicy policy) {
		return newDefaultInstance().setCustomChannel(customChannel).setPolicy(policy);
	}

	protected static boolean areAllDisabled() {
		return areAllDisabled;
	}

	public final String __getTag() {
		// getTag must be set first; a logger not built through newInstanceOf has none.
		return getTag.invoke();
	}
	public final LogChannel __getChannel() {
		return this.assignedChannel;
	}

	public final void setTag(String tag) {
		this.getTag = () -> tag;
	}
	public final void setTag(IDisplayName displayName) {
		// toString() is called on every read, so the tag follows later changes to displayName.
		this.getTag = () -> displayName.toString();
	}
	public final void setTagGetterFunc(Func<String> getterFunc) {
		this.getTag = getterFunc;
	}
	public final void setTagFromDisplayNameOf(Class<?> subject) {
		this.setTag(ClassOps.composeDisplayNameFor(subject));
	}

	public final void setMessagePrefixFunc(Func<String> messagePrefixFunc) {
		this.msgPrefixFunc = messagePrefixFunc;
	}

	@Deprecated public final void setEnabled(boolean value) {
		this.setPolicy(value ? LogPolicy.ALLOW_ALL : LogPolicy.DISALLOW_ALL);
	}
	@Deprecated public final LogPolicy tempWorkaround_getPolicy() { return this.__getPolicy(); }
	public final LogPolicy __getPolicy() { return this.policy; }
	public final boolean __isAllowedToLog(LogLevel logLevel) { return this.isAllowedToLog(logLevel); }

	public final void setPolicy(LogPolicy value) {
		if(value == null) throw new NullArgumentException("value");
		this.policy = value;
	}
	public final void setCustomChannel(LogChannel value) {
		if(value == null) throw new NullArgumentException("value");
		assignedChannel = value;
	}

	public final void _log(Object callerTag, Object message, LogLevel mode) {
		// The prefix is evaluated on each call and turns the message into a String. For example,
		// prefix "[A] " and message 5 give "[A] 5".
		if(msgPrefixFunc != null) message = msgPrefixFunc.invoke() + message;
		// Listeners run before __log while the shared lock is held, so a slow listener delays
		// logging on every thread.
		synchronized(listenersSyncLock) {
			for(var l : listeners) {
				l.onCallback(mode, callerTag, message);
			}
		}
		__log(callerTag, message, mode);
	}
	/**
	 * Receives the message with the prefix already applied.
	 */
	protected abstract void __log(Object callerTag, Object message, LogLevel mode);

	/**
	 * Allows/disallows by calling {@link Logger#isAllowedToLog(LogLevel)},
	 * and forwards allowed calls to {@link Logger#_log(Object, Object, LogLevel)}, with the tag passed as param.
	 */
	public final void log(Object message, LogLevel logLevel) {
		// The tag getter is invoked only for messages that pass the filter.
		if(this.isAllowedToLog(logLevel)) {
			this._log(this.getTag.invoke(), message, logLevel);
		}
	}
	/** Logs a message that is not typically meant for display, but minimum level for normal operation.
	 This should be the go-to log level by default equal to {@link LogLevel#TRACE} unless another is more specifically appropriate. */
	public final void v(Object message) {
		this.log(message, LogLevel.TRACE);
	}
	/** Logs a message that is typically meant for display in normal operation,
	 notifying success/occurrence of events that may actually matter to the user. */
	public final void i(Object message) {
		this.log(message, LogLevel.INFO);
	}
	/** Logs a message intended to assist in debugging, or more generally to describe internal execution in more detail
	 reasonably beyond the scope of user-awareness in normal operation. */
	public final void d(Object message) {
		this.log(message, LogLevel.DEBUG);
	}
	/** Logs a message that indicates incorrect usage and/or the beginning of some unexpected occurrence(s). */
	public final void w(Object message) {
		this.log(message, LogLevel.WARN);
	}
	/** Logs a message that indicates potentially immanent failure <i>immediately</i> afterwards of given operation in most cases. */
	public final void e(Object message) {
		this.log(message, LogLevel.ERROR);
	}

	public final void wStackTrace(Throwable subject) {
		this.logStackTrace(subject, LogLevel.WARN);
	}
	public final void eStackTrace(Throwable subject) {
		this.logStackTrace(subject, LogLevel.ERROR);
}
	private void logStackTrace(Throwable subject, LogLevel logLevel) {
		// Checking first avoids building the stack trace string when the level is filtered; log()
		// checks again.
		if(!this.isAllowedToLog(logLevel)) return;
		this.log(ExceptionOps.stackTraceToString(subject), logLevel);
	}

	public void log(Object message) { this.log(message, DEFAULT_LOG_MODE); }
	/**
	 * Useful in cases where message evaluation carries a notable performance penalty,
	 * such as needing to iterate over collection(s) and/or invoking potentially complex functions,
	 * or when messages contain information that is mutable or transitory (such as volatile state info).
	 * @implNote Enforces {@link Logger#isAllowedToLog(LogLevel)} and only invokes {@code messageFunc} if it's allowed.
	 */
	public void logWithMessageFunc(Func<Object> messageFunc, LogLevel logLevel) {
		// The null check comes before the level check, so null throws even when the level is
		// filtered.
		if(messageFunc == null) throw new NullArgumentException("messageFunc");
		if(!this.isAllowedToLog(logLevel)) return;

		this._log(this.getTag.invoke(), messageFunc.invoke(), logLevel);
	}
	/** Logs a message that is not typically meant for display, but minimum level for normal operation.
	 This should be the go-to log level by default equal to {@link LogLevel#TRACE} unless another is more specifically appropriate. */
	public final void v(Func<Object> messageFunc) {
		this.logWithMessageFunc(messageFunc, LogLevel.TRACE);
	}
	/** Logs a message intended to assist in debugging, or more generally to describe internal execution in more detail
	 reasonably beyond the scope of user-awareness in normal operation. */
	public final void d(Func<Object> messageFunc) {
		this.logWithMessageFunc(messageFunc, LogLevel.DEBUG);
	}
	/** Logs a message that is typically meant for display in normal operation,
	 notifying success/occurrence of events that may actually matter to the user. */
	public final void i(Func<Object> messageFunc) {
		this.logWithMessageFunc(messageFunc, LogLevel.INFO);
	}
	/** Logs a message that indicates incorrect usage and/or the beginning of some unexpected occurrence(s). */
	public final void w(Func<Object> messageFunc) {
		this.logWithMessageFunc(messageFunc, LogLevel.WARN);
	}
	/** Logs a message that indicates potentially immanent failure <i>immediately</i> afterwards of given operation in most cases. */
	public final void e(Func<Object> messageFunc) {
		this.logWithMessageFunc(messageFunc, LogLevel.ERROR);
	}

	public final Action1<String> newMessageHandler(LogLevel logLevel, String messagePostfix) {
		return new Action1<String>() {
			@Override public void invoke(String message) {
				// messagePostfix goes before the message: "x: " and "m" log "x: m".
				Logger.this.log(messagePostfix + message, logLevel);
			}
		};
	}

	protected final LogPolicy getPolicy() { return this.policy; }
	protected final LogChannel getAssignedChannel() {
		return assignedChannel;
	}

	protected final boolean isAllowedToLog(LogLevel logLevel) {
		// A message passes only if both the per-instance policy and the global channel mask allow
		// it. policy must be set, or this throws.
		return this.policy.allows(logLevel) && visibleChannelMask.containsFlag(this.assignedChannel);
	}
}
