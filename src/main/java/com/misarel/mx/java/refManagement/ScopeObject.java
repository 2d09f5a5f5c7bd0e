/*
 * Links scopes into a tree through events: each child subscribes its own destroySafe to its
 * parent's onDestroyed, so one destroySafe on a root cascades down level by level. disposalState
 * moves only forward, from NOT_STARTED to IN_PROGRESS to ENDED, which makes destruction run once
 * and blocks new parent links once it has begun.
 */
package com.misarel.mx.java.refManagement;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.DisplayName;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.ProcessState;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IReadableDisplayName;
import com.misarel.mx.java.interfaces.IScope;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.Nullable;

/**
 * A scope: an object with a lifetime that ends with its destruction, which fires the destroyed
 * event and so ends every child and scoped callback registered on it. With a parent, it is
 * destroyed together with the parent.
 */
public abstract class ScopeObject implements IScopeHolder<ScopeObject>, ScopeExtensions
{
    /**
     * Constructor flags; only NO_PARENT has an effect, and NONE is inert.
     */
    public enum ExplicitArg
    {
        NONE,
        /** The scope is made without a parent on purpose. */
        NO_PARENT
    }

    public final DisplayName DisplayName = new DisplayName();

    /**
     * One logger per scope whose tag getter is toString, which reads the current DisplayName; log
     * and _Log are the same object.
     */
    protected final Logger Logger = com.misarel.mx.java.Logger.newDefaultInstance()
            .setPolicy(LogPolicy.ALLOW_ALL)
            .setTagGetterFunc(this::toString);
    protected final Logger log = Logger;
    protected final Logger _Log = Logger;

    /**
     * Fired once in destroySafe; children subscribe to it through overwriteParent.
     */
    private final ActionEvent onDestroyed = new ActionEvent();
    private ProcessState disposalState = ProcessState.NOT_STARTED;
    @Nullable private IScopeHolder parent;
    /**
     * Kept as one object so clearParent removes exactly what overwriteParent added; a method
     * reference evaluated again may yield a different object.
     */
    private final Action destroyThis = this::destroySafe;

    protected ScopeObject()
    {
        this((String) null);
    }

    protected ScopeObject(@Nullable String displayName)
    {
        // The namespace starts as this class; overwriteParent later replaces it with the parent's
        // name.
        this.DisplayName.setNamespace(getClass(), com.misarel.mx.java.DisplayName.ClassNamespaceStyle.INSTANCE);
        if (displayName != null) this.DisplayName.setValue(displayName);
        this.onDestroyed.setNamespace(this.DisplayName).setDisplayName("onDestroyed");
    }

    /**
     * A parent is required unless NO_PARENT is passed: (p, name) parents to p, (null, name,
     * NO_PARENT) stays unparented, and (null, name) throws NullArgumentException.
     */
    protected ScopeObject(@Nullable IScopeHolder parent, @Nullable String displayName, ExplicitArg... args)
    {
        this(displayName);
        boolean noParent = false;
        for (ExplicitArg arg : args)
            if (arg == ExplicitArg.NO_PARENT) noParent = true;
        if (parent != null)
            setParent(parent);
        else if (!noParent)
            throw new NullArgumentException("parent");
    }

    protected ScopeObject(@Nullable IScopeHolder parent, ExplicitArg... args)
    {
        this(parent, null, args);
    }

    //[REGION] IScope

    @Override
    public final ScopeObject getScope()
    {
        return this;
    }

    @Override
    public final IReadableDisplayName getDisplayName()
    {
        return DisplayName;
    }

    @Override
    public final boolean __isDestroyInProgress()
    {
        return disposalState == ProcessState.IN_PROGRESS;
    }

    @Override
    public final boolean __isDestroyed()
    {
        return disposalState == ProcessState.ENDED;
    }

    @Override
    public final IActionEvent getOnDestroyedEvent()
    {
        return onDestroyed;
    }

    //[ENDREGION]

    protected final boolean hasDisposalStarted()
    {
        return disposalState != ProcessState.NOT_STARTED;
    }

    protected final boolean isFullyDisposed()
    {
        return disposalState == ProcessState.ENDED;
    }

    protected final void _assertDisposalNotStarted()
    {
        if (hasDisposalStarted())
            throw new InvalidOperationException(DisplayName + ": disposal has started");
    }

    protected final void _assertDisposalNotEnded()
    {
        if (isFullyDisposed())
            throw new InvalidOperationException(DisplayName + ": disposal has ended");
    }

    protected void setParent(IScopeHolder newParent)
    {
        // A second setParent throws even for the same parent; overwriteParent is the way to move a
        // scope.
        if (parent != null)
            throw new InvalidOperationException(DisplayName + ": parent is already set");
        overwriteParent(newParent);
    }

    protected void overwriteParent(IScopeHolder newParent)
    {
        if (newParent == null) throw new NullArgumentException("newParent");
        // Once destruction has begun the link is frozen, so a dying scope cannot be re-parented.
        _assertDisposalNotStarted();
        // Detaching first means re-parenting to the same parent leaves one subscription, not two.
        clearParent();
        newParent.getOnDestroyedEvent().addCallback(destroyThis);
        parent = newParent;
        // The namespace becomes the parent's name, so toString shows the scope under its parent.
        DisplayName.setNamespace(newParent.getDisplayName());
    }

    protected void clearParent()
    {
        if (parent == null) return;
        // Unsubscribed from the old parent; the namespace taken from that parent stays.
        parent.getOnDestroyedEvent().removeCallback(destroyThis);
        parent = null;
    }

    /** Destroys this scope: hooks, children and scoped callbacks. A second call does nothing. */
    protected void destroySafe()
    {
        // The guard covers re-entry: a call made while IN_PROGRESS, for example from a child or a
        // hook, returns here.
        if (hasDisposalStarted()) return;
        disposalState = ProcessState.IN_PROGRESS;
        onDestroyStarting();
        clearParent();
        // Destroys the children and runs the scoped callbacks, all while __isDestroyInProgress is
        // true.
        onDestroyed.invoke();
        onDestroyed.dispose();
        // ENDED is set before onDestroyEnded, so the hook already sees __isDestroyed as true.
        disposalState = ProcessState.ENDED;
        onDestroyEnded();
    }

    protected void onDestroyStarting() {}
    protected void onDestroyEnded() {}

    @Override
    public String toString()
    {
        return DisplayName.toString();
    }
}
