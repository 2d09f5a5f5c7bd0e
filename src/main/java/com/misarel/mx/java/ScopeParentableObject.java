package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.interfaces.IReadableDisplayName;
import com.misarel.mx.java.interfaces.IReturnsSelf;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.NonNull;
import com.misarel.mx.java.markerAnnotations.Nullable;

/**
 * An object that can participate on typical scoping actions.
 * */
public abstract class ScopeParentableObject<TSelf extends ScopeParentableObject> implements IDisposable, IReturnsSelf<TSelf> {


    /**
     * Automatically-assigned display name object.
     * */
    protected final DisplayName displayName = new DisplayName();

    /**
     * getClass() here returns the runtime subclass, so each concrete subclass logs under its own
     * tag.
     */
    protected final Logger _Log = Logger.newDefaultInstance()
            .setPolicy(LogPolicy.ALLOW_ALL)
            .setTag(ClassOps.composeDisplayNameFor(getClass()));
    /**
     * Same Logger instance as _Log, so a setting changed through either name applies to both.
     */
    @Deprecated protected final Logger log = _Log;

    /**
     * Moves only forward, NOT_STARTED to IN_PROGRESS to ENDED, and only dispose() writes it.
     */
    private ProcessState disposalState = ProcessState.NOT_STARTED;


    public final TSelf setDisplayName(String value) {
        displayName.setValue(value);
        return self();
    }

    public final TSelf setNamespace(IReadableDisplayName other) {
        displayName.setNamespace(other);
        return self();
    }

    public final TSelf setNamespace(String fixedValue) {
        displayName.setNamespace(fixedValue);
        return self();
    }

    public final TSelf setInstanceNamespace(Class associatedClass, String instanceName) {
        displayName.setNamespace(associatedClass, instanceName);
        return self();
    }

    public final TSelf setInstanceNamespace(Class associatedClass) {
        displayName.setNamespace(associatedClass, DisplayName.ClassNamespaceStyle.INSTANCE);
        return self();
    }

    public final TSelf setInstanceNamespace(Object owner) {
        // A null owner fails with NullPointerException on getClass().
        return setInstanceNamespace(owner.getClass());
    }

    public final TSelf setStaticNamespace(Class associatedClass) {
        displayName.setNamespace(associatedClass, DisplayName.ClassNamespaceStyle.STATIC);
        return self();
    }

    /**
     * The displayName parameter hides the field, so setDisplayName receives the passed string.
     */
    public final TSelf setStaticInstanceName(Class associatedClass, String displayName) {
        setStaticNamespace(associatedClass);
        setDisplayName(displayName);
        return self();
    }


    @Nullable
    private Action disposeThis;

    @Nullable
    private Action onRemoveDisposalCallbackFromParent;

    /**
     * Sets the parent holder of this, which the disposal of this is dependent on.<br/><br/>
     *
     * The object of this method is to auto-populate this namespace display name behavior.
     * */
    public final TSelf setParent(@NonNull IScopeHolder instance) {
        // Rejected once disposal has begun, including from inside onDisposed().
        _assertDisposalNotStarted();

        if (instance == null) {
            throw new NullArgumentException(__formatExceptionMessage("instance"));
        }

        // Detaches from any earlier parent first, so at most one parent's destroyed event holds
        // this object's dispose callback.
        handleRemovalOfDisposalCallbackFromParent();

        // lazyInitDisposeThis() always returns the same Action, so the later removeCallback gets
        // the very instance added here.
        instance.getScope().getOnDestroyedEvent().addCallback(lazyInitDisposeThis());
        onRemoveDisposalCallbackFromParent = new Action() {
            @Override
            public void invoke() {
                // Calls getScope() again at removal time instead of reusing the scope read when
                // the callback was added.
                instance.getScope()
                        .getOnDestroyedEvent()
                        .removeCallback(lazyInitDisposeThis());
            }
        };

        // This namespace lasts only while the parent is attached: detaching clears it, including
        // any namespace set after this call.
        displayName.setNamespace(instance.getScope().getDisplayName());

        return self();
    }

    /**
     * Clears the parent of this.
     * */
    public final TSelf clearParent() {
        // Only checks for ended disposal, so a parent can still be cleared from inside
        // onDisposed().
        _assertDisposalNotEnded();
        handleRemovalOfDisposalCallbackFromParent();
        return self();
    }


    /**
     * Disables this object's internal logger.
     * */
    public final TSelf disableLogger() {
        log.setEnabled(false);
        onLoggerDisabled();
        return self();
    }

    /**
     * Sets the policy of this object's internal logger.
     * */
    public final TSelf setLoggerPolicy(LogPolicy policy) {
        log.setPolicy(policy);
        onLoggerPolicyChanged(policy);
        return self();
    }

    /**
     * Sets this object's logging channel.
     * */
    public final TSelf setLoggerChannel(LogChannel channel) {
        log.setCustomChannel(channel);
        onLoggerChannelChanged(channel);
        return self();
    }


    /** The sole public method for applying disposal on child classes. */
    @Override public final void dispose() {
        // Repeat or re-entrant calls return here, e.g. the parent's destroyed event firing after
        // an explicit dispose().
        if (disposalState.impliesHasStarted()) { return; }

        disposalState = ProcessState.IN_PROGRESS;

        onDisposed();

        // Marked ENDED before detaching, so clearParent() throws from here on.
        disposalState = ProcessState.ENDED;

        // Runs after onDisposed(), so the display name still carries the parent namespace during
        // that callback.
        handleRemovalOfDisposalCallbackFromParent();
    }

    /** Can be overriden for a signal when disposal has been applied on this. */
    protected void onDisposed() {}

    /** Can be overriden for a signal when the logger of this has been disabled. */
    protected void onLoggerDisabled() {}

    /**
     * Can be overriden for a signal when the channel of this
     * object's logger has been changed.
     * */
    protected void onLoggerChannelChanged(LogChannel channel) {}

    /**
     * Can be overriden for a signal when the policy of this
     * object's logger has been changed.
     * */
    protected void onLoggerPolicyChanged(LogPolicy policy) {}


    protected boolean hasDisposalStarted() {
        return disposalState.impliesHasStarted();
    }

    protected boolean hasDisposalEnded() {
        return disposalState == ProcessState.ENDED;
    }


    protected final void _assertDisposalNotStarted() {
        if (hasDisposalStarted()) {
            throw new InvalidOperationException(__formatExceptionMessage("Disposal has started."));
        }
    }

    protected final void _assertDisposalNotEnded() {
        if (hasDisposalEnded()) {
            throw new InvalidOperationException(__formatExceptionMessage("Disposal has ended."));
        }
    }

    protected final String __formatExceptionMessage(@Nullable String message) {
        // A null message is shown as "(null)".
        return "[" + displayName + "] Exception message: " + (message == null ? "(null)" : message);
    }


    @NonNull
    private Action lazyInitDisposeThis() {
        // Created once and kept, so the add and remove calls on the parent event match.
        if (disposeThis == null) {
            disposeThis = new Action() {
                @Override public void invoke() {
                    dispose();
                }
            };
        }
        return disposeThis;
    }

    private void handleRemovalOfDisposalCallbackFromParent() {
        if (onRemoveDisposalCallbackFromParent == null) {
            return;
        }
        onRemoveDisposalCallbackFromParent.invoke();
        // Nulled after use, so a second detach finds nothing and returns early.
        onRemoveDisposalCallbackFromParent = null;
        displayName.clearNamespace();
    }
}
