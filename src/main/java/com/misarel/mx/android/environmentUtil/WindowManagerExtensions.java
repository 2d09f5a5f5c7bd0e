/*
 * Adds a view to the WindowManager from wm() for the lifetime of a scope. The view is added and
 * laid out at once, then removed when the scope's destroyed callback runs. The second overload
 * builds fresh LayoutParams through an initializer and then delegates to the first.
 */
package com.misarel.mx.android.environmentUtil;

import android.view.View;
import android.view.WindowManager;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScope;
import com.misarel.mx.java.interfaces.Initializer;

public interface WindowManagerExtensions {
  WindowManager wm();

  default void makeScopedViewAddition(IScope scope, View view, WindowManager.LayoutParams layoutParams) {
    if (scope == null) { throw new NullArgumentException("scope"); }
    if (view == null) { throw new NullArgumentException("view"); }
    if (layoutParams == null) { throw new NullArgumentException("layoutParams"); }

    scope._assertIsNotDestroyed();

    final WindowManager wm = wm();
    wm.addView(view, layoutParams);
    wm.updateViewLayout(view, layoutParams);
    // The manager is captured in a local, so the removal uses the same instance that added the
    // view.
    scope.addOnDestroyedEventCallback(() -> wm.removeView(view));
  }

  default void makeScopedViewAddition(IScope scope, View view, Initializer<WindowManager.LayoutParams>
                                          layoutParamsInitializer) {
    makeScopedViewAddition(scope, view, layoutParamsInitializer.initialize(new WindowManager.LayoutParams()));
  }
}
