/*
 * Service counterpart of the scoped activity. It provides a class-tagged logger that allows all
 * output, ContextExtensions backed by this service, and a scope object that ends with the service.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.Service;
import androidx.annotation.CallSuper;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

/**
 * A service with a scope that ends in onDestroy, a logger and context extensions.
 */
public abstract class AbstractScopedService extends Service implements IScopeHolder<OwnableScopeObject> {

  protected final Logger _Log = Logger.newDefaultInstance()
      .setPolicy(LogPolicy.ALLOW_ALL)
      .setTagFromDisplayNameOf(getClass());

  /**
   * Created in the constructor, before onCreate, with this service as its context.
   */
  protected final ContextExtensions ContextExt = new ContextProvider(this);

  private final OwnableScopeObject scope = OwnableScopeObject.newAssociatedWith(getClass());

  @Override
  public final OwnableScopeObject getScope() {
    return scope;
  }

  @CallSuper
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Subclasses must call super.onDestroy, or the scope is never destroyed.
    scope.destroySafe();
  }
}
