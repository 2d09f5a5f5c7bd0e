/*
 * Gives each activity subclass a logger that allows all output and is tagged with its class's
 * display name. It also gives a scope object tied to that class, which is destroyed along with the
 * activity.
 */
package com.misarel.mx.android;

import android.app.Activity;
import androidx.annotation.CallSuper;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

/**
 * An activity with a scope that ends in onDestroy and a logger.
 */
public abstract class AbstractScopedActivity extends Activity implements IScopeHolder<OwnableScopeObject> {

    protected final Logger _Log = Logger.newDefaultInstance()
            .setPolicy(LogPolicy.ALLOW_ALL)
            .setTagFromDisplayNameOf(getClass());

    private final OwnableScopeObject scope = OwnableScopeObject.newAssociatedWith(getClass());

    @Override
    public final OwnableScopeObject getScope() {
        return scope;
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scope is destroyed after super.onDestroy. A subclass that overrides onDestroy must
        // call super, as @CallSuper demands, or the scope is never destroyed.
        scope.destroySafe();
    }
}
