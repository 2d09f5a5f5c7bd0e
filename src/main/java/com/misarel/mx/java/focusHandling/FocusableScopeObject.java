/*
 * Base for focusable scope objects that remembers the focus token it was handed. onFocusGranted
 * stores the token and onFocusLost clears it, so hasFocus reflects whether one is held. Subclasses
 * react through the underscore hooks, and destruction releases any held token before
 * _onDisposalStarting runs.
 */
package com.misarel.mx.java.focusHandling;

import com.misarel.mx.java.refManagement.ScopeObject;

public abstract class FocusableScopeObject extends ScopeObject implements IFocusable {

    private IFocusToken currentFocusToken;

    @Override public final void onFocusGranted(IFocusToken token) {
        currentFocusToken = token;
        _onFocusGranted();
    }

    @Override public final void onFocusDenied() {
        _onFocusDenied();
    }

    @Override public final void onFocusLost() {
        currentFocusToken = null;
        _onFocusLost();
    }

    protected final boolean hasFocus() {
        return (currentFocusToken != null);
    }

    protected final boolean releaseFocus() {
        if(!hasFocus()) return false;

        // The field is cleared before release because release may call back into onFocusLost;
        // clearing first keeps hasFocus false during that callback and prevents a second release.
        IFocusToken token = currentFocusToken;
        currentFocusToken = null;
        token.release();

        return true;
    }

    @Override
    protected final void onDestroyStarting() {
        if(hasFocus()) releaseFocus();
        _onDisposalStarting();
    }
    
    protected void _onDisposalStarting() {}
    protected void _onFocusGranted() {}
    protected void _onFocusDenied() {}
    protected void _onFocusLost() {}

}
