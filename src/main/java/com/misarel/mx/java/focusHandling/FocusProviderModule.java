/*
 * Grants focus to one IFocusable at a time. requestFocusTo sets isFocusAssigned to true, wraps the
 * subject in a FocusHandler and activates it, which hands the subject a token. Releasing that
 * token, calling forceReleaseFocus or starting destruction disposes the handler. Disposal resets
 * isFocusAssigned to false and then tells the subject it lost focus. While a handler is live, a
 * request from another subject is refused through its onFocusDenied, and a flag rejects requests
 * made while a new handler is being set up.
 */
package com.misarel.mx.java.focusHandling;

import com.misarel.mx.java.Logger;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.InvalidCyclicInvocationException;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.refManagement.ScopeObject;

public final class FocusProviderModule extends ScopeObject implements IFocusProvider {

    /**
     * True only while requestFocusTo sets up a handler, so a subject or property listener that
     * calls requestFocusTo during that time gets InvalidCyclicInvocationException.
     */
    private boolean isAssigningNewHandler;
    private FocusHandler activeFocusHandler;

    private final ChangeNotifyingProperty<Boolean> isFocusAssigned =
        new ChangeNotifyingProperty<>(Boolean.FALSE)
            .setParent(this)
            .setDisplayName("isFocusAssigned");

    private FocusProviderModule(@Nullable IScopeHolder parent, @Nullable String displayName, ExplicitArg ...args) {
        super(parent, displayName, args);
    }

    public static FocusProviderModule newInstance(@Nullable String displayName) {
        return new FocusProviderModule(null, displayName, ExplicitArg.NO_PARENT);
    }

    public static FocusProviderModule newScopedInstance(IScopeHolder scope, @Nullable String displayName) {
        return new FocusProviderModule(scope, displayName);
    }

    @Override
    public IChangeNotifyingReadableProperty<Boolean> getIsFocusAssignedProperty() {
        return isFocusAssigned;
    }

    @Override
    public void requestFocusTo(final IFocusable subject) {
        if(hasDisposalStarted()) {
            throw new InvalidPostDisposalOperationException();
        } else if(isAssigningNewHandler) {
            throw new InvalidCyclicInvocationException();
        } else if(subject == null) {
            throw new NullArgumentException();
        }

        // A repeat request from the subject that already holds focus only logs a warning; any
        // other subject is told through onFocusDenied, and neither case changes the current
        // handler.
        if(hasActiveFocusHandler()) {
            if(activeFocusHandler.getSubject() == subject) {
                log.w("'" + subject + "' already has focus; request ignored.");
            } else {
                log.w("Denied focus to '" + subject + "'; current focus token has not (yet) been released.");
                subject.onFocusDenied();
            }

            return;
        }

        try {
            isAssigningNewHandler = true;
            // isFocusAssigned turns true before the handler exists, so a change listener that
            // requests focus from here is still caught by the cyclic-call flag.
            isFocusAssigned.set(Boolean.TRUE);

            (activeFocusHandler = new FocusHandler(subject, new Action() {
                @Override public void invoke() {
                    isFocusAssigned.set(false);
                }
            })).activate();
        } finally {
            // The flag is cleared even if a listener or activate throws, so later requests are not
            // rejected as cyclic.
            isAssigningNewHandler = false;
        }
    }

    public boolean forceReleaseFocus() {

        // Returns true only when a live handler was disposed. It throws after full disposal, and
        // returns false while disposal is under way or when nothing holds focus.
        if(isFullyDisposed()) {
            throw new InvalidPostDisposalOperationException();
        } else if(hasDisposalStarted()) {
            log.w("forceReleaseFocus() --> hasDisposalStarted() == true");
            return false;
        } else if(!hasActiveFocusHandler()) {
            return false;
        }

        activeFocusHandler.dispose();
        return true;
    }

    @Override protected void onDestroyStarting() {
        // dispose is a no-op on a handler that is already DISPOSING or DISPOSED, so a released
        // handler that is still referenced is harmless here.
        if(activeFocusHandler != null) activeFocusHandler.dispose();
    }

    private boolean hasActiveFocusHandler() {
        // A released handler stays referenced but counts as inactive once its state implies
        // disposal, which lets the next request through.
        return (activeFocusHandler != null && !activeFocusHandler.getState().impliesDisposal());
    }

    private static final class FocusHandler implements IDisposable {

        public enum State {
            INITIAL,
            ACTIVE,
            DISPOSING,
            DISPOSED;

            /**
             * DISPOSING counts as disposed, so while the handler's dispose is running, onFocusLost
             * included, the module already reports no active handler and a new request can
             * succeed.
             */
            public boolean impliesDisposal() {
                switch(this) {
                    case DISPOSING: ;
                    case DISPOSED:  return true;
                    case ACTIVE: ;
                    case INITIAL:   return false;
                    default:        throw new NotImplementedException(this);
                }
            }
        }

        private IFocusable subject;
        private Action onDisposed;
        private State state;

        public FocusHandler(IFocusable subject, Action onDisposed) {
            if(subject == null) {
                throw new NullArgumentException("subject");
            } else if(onDisposed == null) {
                throw new NullArgumentException("onDisposed");
            }

            this.subject = subject;
            this.onDisposed = onDisposed;
            this.state = FocusHandler.State.INITIAL;
        }

        /**
         * Throws once disposal starts because subject is nulled then; requestFocusTo calls this
         * only after hasActiveFocusHandler has returned true.
         */
        public IFocusable getSubject() {
            switch(state) {
                case DISPOSING: 
                case DISPOSED:  throw new InvalidPostDisposalOperationException();
                default:        return subject;
            }
        }

        public State getState() {
            return state;
        }

        /**
         * state becomes ACTIVE before onFocusGranted runs, so a token released inside that
         * callback disposes the handler normally.
         */
        public void activate() {
            switch(state) {
                case DISPOSING:
                case DISPOSED:  throw new InvalidPostDisposalOperationException();
                case ACTIVE:    com.misarel.mx.java.Logger.DIRECT.d(FocusHandler.class, "Instance already active!");
                                return;
                default:        {
                    state = State.ACTIVE;

                    subject.onFocusGranted(new IFocusToken() {
                        @Override public void release() {
                            FocusHandler.this.dispose();
                        }
                    });
                }
            }
        }

        /**
         * Setting DISPOSING first makes a nested dispose, such as a second token release from
         * onFocusLost, return at once; the order resets isFocusAssigned before the subject hears
         * it lost focus.
         */
        @Override public void dispose() {
            switch(state) {
                case DISPOSING: ;
                case DISPOSED:  return;
                default: {

                    state = State.DISPOSING;

                    onDisposed.invoke();
                    onDisposed = null;

                    subject.onFocusLost();
                    subject = null;

                    state = State.DISPOSED;
                }
            }
        }
    }
}
