/*
 * Adds a view to a ViewManager on construction, and afterwards setEnabled adds or removes it. A
 * flag records the last add or remove done here, so repeated calls with the same state do nothing.
 * doReattach removes and then re-adds the view. dispose removes the view once and drops all
 * references, after which additions throw but removals are ignored.
 */
package com.misarel.mx.android.uiUtil;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import com.misarel.mx.java.RefOps;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.interfaces.IToggleable;

/**
 * Toggles a view between being added to and removed from a ViewManager.
 */
public final class ToggleableViewAddition implements IToggleable, IDisposable {
  private ViewManager viewManager;
  private View view;
  private ViewGroup.LayoutParams layoutParams;
  private boolean isViewPresumedToBeAttached;
  /**
   * Reflects only calls made through this object; a removal done directly on the ViewManager is
   * not seen, so a later add is skipped.
   */
  private boolean isDisposed;

  public ToggleableViewAddition(ViewManager viewManager, View view, ViewGroup.LayoutParams layoutParams) {
    if (RefOps.isAnyNull(viewManager, view, layoutParams)) {
      throw new NullArgumentException();
    }

    this.viewManager = viewManager;
    this.view = view;
    this.layoutParams = layoutParams;

    handleAddition();
  }

  @Override
  public void setEnabled(boolean isTrue) {
    if (isTrue) {
      handleAddition();
    }
    else {
      handleRemoval();
    }
  }

  public void doReattach() {
    if (isDisposed) {
      throw new InvalidPostDisposalOperationException();
    }

    // Removing first makes the add below real even if the view was attached; if it was detached,
    // only the add takes effect.
    handleRemoval();
    handleAddition();
  }

  @Override
  public void dispose() {
    if (isDisposed) {
      return;
    }

    // The finally block marks disposal and drops the references even if removeView throws.
    try {
      handleRemoval();
    }
    finally {
      isDisposed = true;
      view = null;
      viewManager = null;
      layoutParams = null;
    }
  }

  private void handleAddition() {
    if (isDisposed) {
      throw new InvalidPostDisposalOperationException();
    }

    // Makes addition idempotent: enabling twice calls addView only once.
    if (isViewPresumedToBeAttached) {
      return;
    }

    isViewPresumedToBeAttached = true;
    viewManager.addView(view, layoutParams);
  }

  private void handleRemoval() {
    // Unlike handleAddition, removal after disposal is silently ignored, so dispose and
    // setEnabled(false) can follow each other.
    if (isDisposed) {
      return;
    }

    if (!isViewPresumedToBeAttached) {
      return;
    }

    isViewPresumedToBeAttached = false;
    viewManager.removeView(view);
  }
}
