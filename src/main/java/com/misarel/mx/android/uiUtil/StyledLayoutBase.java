/*
 * Provides a FrameLayout base that reads styleable attributes only after XML inflation, so
 * handlers can look up child views declared in the layout. Each constructor calls onPreInit and
 * then, if an AttributeSet was given, onStyleableAttrInit with a StyleableInitializer. Each call
 * on that initializer obtains a TypedArray immediately but queues its handler. onFinishInflate
 * runs the queued handlers in registration order, which recycles their arrays, clears the queue
 * and then calls onPreViewInit and onViewInit.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;

import com.misarel.mx.java.RefOps;
import com.misarel.mx.java._Assert;
import com.misarel.mx.java.miscUtil.AbstractDisposable;

import java.util.ArrayList;

public final class StyledLayoutBase {
  private StyledLayoutBase() {
  }

  /**
   * Each call queues one pending initialization, so a subclass may register several styleable
   * arrays, each with its own handler.
   */
  public interface StyleableInitializer {
    void initStyleable(@StyleableRes int[] styleableResIds, StyleableAttrInitializer.InitHandler initHandler);
  }

  public static abstract class FrameLayoutImpl extends FrameLayout {
    public FrameLayoutImpl(Context context) {
      super(context);
      onPreInit(context);
      // With no AttributeSet, onStyleableAttrInit is never called, so instances created from code
      // get no styleable handlers.
      handleStyleableAttrInitSetup(null, null);
    }

    public FrameLayoutImpl(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      onPreInit(context);
      handleStyleableAttrInitSetup(attrs, null);
    }

    public FrameLayoutImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      onPreInit(context);
      // Passing defStyleAttr lets the theme's default style fill attributes the XML leaves unset.
      handleStyleableAttrInitSetup(attrs, defStyleAttr);
    }

    @CallSuper
    @Override
    protected void onFinishInflate() {
      super.onFinishInflate();

      // First, finish delayed styleable attr init handling (to facilitate lazy initialization of views provided through XML)...
      for (PendingStyleableAttrInitialization pendingInit : pendingStyleableAttrInitializations) {
        pendingInit.execute();
      }

      // Clearing means a later onFinishInflate call runs no handler twice.
      pendingStyleableAttrInitializations.clear();

      // ...then, finish view and layout init handling:
      onPreViewInit();
      onViewInit();
    }

    protected void onPreInit(Context context) {
    }

    /**
     * Called from the constructor, before any subclass field initializers have run, so overrides
     * must not rely on subclass fields.
     */
    protected void onStyleableAttrInit(StyleableInitializer styleableInitializer) {
    }

    @CallSuper
    protected void onPreViewInit() {
    }

    protected void onViewInit() {
    }

    /**
     * Initialized before the constructor body after super() runs, so the list exists when
     * handleStyleableAttrInitSetup adds to it.
     */
    private final ArrayList<PendingStyleableAttrInitialization> pendingStyleableAttrInitializations = new ArrayList<>();

    private void handleStyleableAttrInitSetup(@Nullable AttributeSet attrs, @Nullable Integer defStyleAttr) {
      if (attrs != null) {
        onStyleableAttrInit((int[] styleableResIds, StyleableAttrInitializer.InitHandler initHandler) -> pendingStyleableAttrInitializations.add(
          new PendingStyleableAttrInitialization(FrameLayoutImpl.this, attrs, styleableResIds, defStyleAttr, initHandler)));
      }
    }

    private static final class PendingStyleableAttrInitialization extends AbstractDisposable {
      private View rootView;
      private TypedArray styledAttrs;
      private StyleableAttrInitializer.InitHandler initHandler;

      public PendingStyleableAttrInitialization(View rootView, AttributeSet attrs, @StyleableRes int[] styleableResIds, @Nullable Integer defStyleAttr, StyleableAttrInitializer.InitHandler initHandler) {
        _Assert.Argument.notNull(rootView, "rootView");
        _Assert.Argument.notNull(attrs, "attrs");
        _Assert.Argument.notNull(initHandler, "initHandler");
        this.rootView = rootView;
        // Obtained during construction while the AttributeSet is at hand; a null defStyleAttr
        // passes 0 as the fallback, and the last 0 means no default style resource.
        this.styledAttrs = rootView.getContext().getTheme().obtainStyledAttributes(
          attrs,
          styleableResIds,
          RefOps.yieldIfNotNull(defStyleAttr, 0),
          0
        );
        this.initHandler = initHandler;
      }

      /**
       * Runs the handler once, then disposes, and the onDisposed hook below recycles the array.
       */
      public void execute() {
        _assertNotDisposed();
        StyleableAttrInitializer.handleInit(rootView, styledAttrs, initHandler);
        __dispose();
      }

      @Override
      protected void onDisposed() {
        rootView = null;
        // After recycling, the array must not be read, so handlers must not keep the initializer
        // beyond their invoke call.
        styledAttrs.recycle();
        styledAttrs = null;
        initHandler = null;
      }
    }
  }
}
