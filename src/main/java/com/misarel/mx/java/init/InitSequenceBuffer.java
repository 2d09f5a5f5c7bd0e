/*
 * Runs registered initialization callbacks slot by slot and records each one as a child span under
 * a caller-supplied APM span. Callbacks are queued with submit while the buffer is still INITIAL;
 * execute then walks every InitSequenceSlot in declaration order, keeping only those the requested
 * phase admits. A phase can run all slots at once (LEGACY) or be split into BEFORE_SDK_READY
 * followed by AFTER_SDK_READY. The state field guards this order, and the most recently
 * constructed buffer is exposed through the static get().
 */
package com.misarel.mx.java.init;

import androidx.annotation.NonNull;

import com.misarel.mx.java.Logger;
import com.misarel.mx.java.apm.ApmChildSpan;
import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.InvalidOperationException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

final public class InitSequenceBuffer {
	public InitSequenceBuffer(Logger logger, boolean ignoreFailures) {
		// Each construction replaces the static reference, so get() returns the last buffer built.
		instance = this;
		this.logger = logger;
		this.ignoreFailures = ignoreFailures;
	}
	
	// region -- Data fields and methods --
	
	
	private static InitSequenceBuffer instance;
	private Logger logger;
	
	
	// endregion -- Data fields and methods --
	
	
	// region -- Condolidated APIs --
	
	
	public synchronized InitSequenceBuffer submit(
		final InitSequenceSlot slot,
		Action1<ApmChildSpan> callback
	) {
		if (state != State.INITIAL) {
			throw new InvalidOperationException(
				"You cannot add methods to the InitSequenceBuffer " +
				"after execution has started"
			);
		}
		// Callbacks accumulate in submission order, and the same callback may be added twice.
		callbacks.computeIfAbsent(slot, s -> new ArrayList<>());
		callbacks.get(slot).add(callback);
		return this;
	}
	
	public void execute(@NonNull ApmSpan<?> parent) {
		execute(parent, State.LEGACY);
	}
	
	public void execute(@NonNull ApmSpan<?> parent, State state) {
		// Rejected while running, after completion, or when the buffer already sits in the
		// requested phase, so BEFORE_SDK_READY cannot run twice.
		if (
			this.state == State.BUSY || this.state == State.COMPLETED ||
				this.state == state
		) {
			throw new InvalidOperationException(
				"You shouldn't start execution twice"
			);
		}
		
		this.state = State.BUSY;
		if (logger != null)
			logger.d(
				"Starting Initialization phase " + state.name()
			);
		
		for (final InitSequenceSlot slot : InitSequenceSlot.values()) {
			if (!slot.inPhase(state))
				continue;
			
			if (logger != null)
				logger.d(
					"Executing Initialization for slot " + slot.name()
				);
			
			// A slot with no callbacks still gets its own span, which is immediately marked
			// successful.
			ApmSpan<?> span = parent.addSpan(slot.name());
			for (Action1<ApmChildSpan> method : callbacks.getOrDefault(slot, new ArrayList<>())) {
				// The child span is labelled from the callback's captured object, as built by
				// getOwningClassAction.
				ApmChildSpan spanSlot = span.addSpan(
					getOwningClassAction(method, slot.friendlyName())
				);
				try {
					method.invoke(spanSlot);
					spanSlot.success();
				} catch (Exception ex) {
					Logger.DIRECT.e(
						getOwningClassAction(method, slot.friendlyName()),
						ExceptionUtils.getStackTrace(ex)
					);
					spanSlot.addError(ex);
					spanSlot.failure(ex.getMessage());
					// When a failure is rethrown, the state stays BUSY and the slot span is never
					// marked successful, so every later execute call is rejected.
					if (!ignoreFailures) throw ex;
				}
			}
			span.success();
			
			if (logger != null)
				logger.d("Completed Initialization for slot " + slot.name() + ".");
		}
		
		// Only BEFORE_SDK_READY leaves a resumable state, which lets a later AFTER_SDK_READY call
		// pass the guard.
		if (state == State.LEGACY || state == State.AFTER_SDK_READY)
			this.state = State.COMPLETED;
		else this.state = state;
	}
	
	public boolean getIgnoreFailures() {
		return ignoreFailures;
	}
	
	
	// endregion -- Condolidated APIs --
	
	
	// region -- Utilities --
	
	
	public static InitSequenceBuffer get() {
		return instance;
	}
	
	private static String getOwningClassAction(@NonNull Action1<?> action, String event) {
		try {
			Field field = action.getClass().getDeclaredField("f$0");
			field.setAccessible(true);
			try {
				action.getClass().getDeclaredField("f$1");
				return (
					field.get(action).getClass().getSimpleName() +
						" (@InvokeOnInit." + event + ")"
				);
			} catch (NoSuchFieldException ignored) {
				return (
					field.get(action).getClass().getSimpleName() +
						".on" + event + "()"
				);
			}
		} catch (NoSuchFieldException | IllegalAccessException ignored) {
			return Action.class.getSimpleName();
		}
	}
	
	
	// endregion -- Utilities --
	
	
	// region -- SDK Specific members --
	
	
	private final Map<InitSequenceSlot, List<Action1<ApmChildSpan>>> callbacks =
		new HashMap<>();
	
	private final boolean ignoreFailures;
	
	private State state = State.INITIAL;
	
	public enum State {
		INITIAL,
		LEGACY,
		BUSY,
		BEFORE_SDK_READY,
		AFTER_SDK_READY,
		COMPLETED
	}
	
	
	// endregion -- SDK Specific members --
}
