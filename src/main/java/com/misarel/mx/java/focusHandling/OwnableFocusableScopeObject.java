/*
 * A concrete FocusableScopeObject usable without subclassing. It is built with an optional display
 * name, or with one composed from a class through newAssociatedWith, and it exposes its logger and
 * disposal state. The parent-management and destroySafe overrides only delegate to the superclass
 * but are final, so subclasses cannot change them.
 */
package com.misarel.mx.java.focusHandling;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.Nullable;

public class OwnableFocusableScopeObject extends FocusableScopeObject {

    public OwnableFocusableScopeObject() {}    

    public OwnableFocusableScopeObject(@Nullable String displayName) {
        this.DisplayName.setValue(displayName);
    }

    public static OwnableFocusableScopeObject newAssociatedWith(Class forType) {
        return new OwnableFocusableScopeObject(ClassOps.composeDisplayNameFor(forType));
    }

    public final Logger getLogger() { return this.log; }
    /**
     * Reports true as soon as disposal has started, not only after it finishes.
     */
    public final boolean isDestroyed() {
        return hasDisposalStarted();
    }

    @Override
    public final void setParent(IScopeHolder parent) { super.setParent(parent); }

    @Override
    public final void overwriteParent(IScopeHolder parent) { super.overwriteParent(parent); }

    @Override
    public final void clearParent() { super.clearParent(); }

    @Override
    public final void destroySafe() { super.destroySafe(); }
}
