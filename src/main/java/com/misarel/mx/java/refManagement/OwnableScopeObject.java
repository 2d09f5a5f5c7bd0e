/*
 * Gives the inherited scope behaviour a concrete object that can be handed a parent scope and
 * destroyed, plus static helpers that tolerate null. Its parent and destruction methods only
 * delegate to the superclass but are declared final, so subclasses cannot replace them. An
 * instance counts as destroyed as soon as its disposal has started.
 */
package com.misarel.mx.java.refManagement;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.interfaces.IOwnableScope;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.Nullable;

public
class OwnableScopeObject extends ScopeObject implements IOwnableScope {
    public
    OwnableScopeObject() {
        super();
    }

    /**
     * The display name may be null.
     */
    public
    OwnableScopeObject(@Nullable final String nullableDisplayName) {
        super
        (
            nullableDisplayName
        );
    }

    /**
     * Takes the display name from ClassOps.composeDisplayNameFor applied to the given type.
     */
    public static
    OwnableScopeObject newAssociatedWith
    (
        final Class associatedType
    ) {
        return new OwnableScopeObject
        (
            ClassOps.composeDisplayNameFor(associatedType)
        );
    }

    /**
     * Returns true for null as well, so a reference that may never have been assigned needs no
     * separate null check.
     */
    public static
    boolean isNullOrDestroyed
    (
        @Nullable final OwnableScopeObject instance
    ) {
        return  instance == null || instance.isDestroyed();
    }

    /**
     * Null is ignored; otherwise destruction goes through destroySafe.
     */
    public static
    void destroyNullable
    (
        @Nullable final OwnableScopeObject instance
    ) {
        if (instance != null) {
            instance.destroySafe();
        }
    }

    public final
    Logger getLogger() {
        return Logger;
    }

    /**
     * Turns true once disposal has begun, so it already reports true while a destroy is still
     * under way.
     */
    public final
    boolean isDestroyed() {
        return this.hasDisposalStarted();
    }

    /**
     * A final override that only delegates; it keeps subclasses from changing how the parent link
     * is set.
     */
    @Override
    public final
    void setParent
    (
        final IScopeHolder newParent
    ) {
        super.setParent(newParent);
    }

    @Override
    public final
    void overwriteParent
    (
        final IScopeHolder newParent
    ) {
        super.overwriteParent(newParent);
    }

    @Override
    public final
    void clearParent() {
        super.clearParent();
    }

    @Override
    public final
    void destroySafe() {
        super.destroySafe();
    }
}
