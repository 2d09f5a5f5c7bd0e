/*
 * Reads styled layout attributes for a root view, giving an init handler typed access to views,
 * drawables, numbers, strings, resource ids and enums by styleable index. handleInit wraps the
 * given root view and TypedArray in an anonymous implementation and passes it to the handler
 * synchronously. That implementation keeps only those two references, so the array must stay
 * unrecycled while the handler runs. Most getters return null for an absent value, while the
 * default methods getFloat and getRequiredView turn a null from their nullable counterparts into a
 * MissingLayoutAttributeException naming the root view and index.
 */
package com.misarel.mx.android.uiUtil;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;

import com.misarel.mx.android.TypedArrayOps;
import com.misarel.mx.android.exceptions.MissingLayoutAttributeException;
import com.misarel.mx.java.EnumOps;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IHasId;
import com.misarel.mx.java.markerAnnotations.PendingTests;

public interface StyleableAttrInitializer {
  interface InitHandler {
    void invoke(StyleableAttrInitializer initializer);
  }

  /**
   * Only rootView and initHandler are checked for null; styledAttrs is captured as given and read
   * lazily by each getter.
   */
  static void handleInit(View rootView, TypedArray styledAttrs, InitHandler initHandler) {
    if (rootView == null)
      throw new NullArgumentException("rootView");

    if (initHandler == null)
      throw new NullArgumentException("initHandler");

    initHandler.invoke(new StyleableAttrInitializer() {
      @Override
      public View __getRootView() {
        return rootView;
      }

      @Override
      public <T extends View> T getView(@StyleableRes int index) {
        // The attribute is read as a reference to a view id, and only that id is searched for
        // under rootView, so a view outside rootView's hierarchy is not found; a null id returns
        // null without any lookup.
        final Integer viewId = TypedArrayOps.tryGetResourceId(styledAttrs, index);
        if (viewId != null)
          return rootView.findViewById(viewId);
        else
          return null;
      }

      @SuppressWarnings("deprecation")
      @Override
      public <T extends View> AttrViewRef<T> getViewRef(@StyleableRes int index) {
        // Resolves nothing now: the reference keeps the root view, array and index so the view can
        // be found later.
        return new AttrViewRef<>(rootView, styledAttrs, index);
      }

      @Override
      public Drawable getDrawable(@StyleableRes int index) {
        return styledAttrs.getDrawable(index);
      }

      @Override
      public boolean getBoolean(@StyleableRes int index, boolean defaultValue) {
        return styledAttrs.getBoolean(index, defaultValue);
      }

      @Nullable
      @Override
      public Integer getInteger(@StyleableRes int index) {
        return TypedArrayOps.tryGetInteger(styledAttrs, index);
      }

      @Nullable
      @Override
      public Float getFloatNullable(int index) {
        return TypedArrayOps.tryGetFloat(styledAttrs, index);
      }

      @Nullable
      @Override
      public Integer getDimensInteger(@StyleableRes int index) {
        return TypedArrayOps.tryGetDimensPixelSize(styledAttrs, index);
      }

      @Nullable
      @Override
      public String getString(@StyleableRes int index) { return styledAttrs.getString(index); }

      @PendingTests
      @Override
      public String getString(@StyleableRes int index, String defaultValue) {
        // A null default behaves like the one-argument getString, so an unset attribute yields
        // null.
        if (defaultValue == null) {
          return styledAttrs.getString(index);
        }

        // hasValue decides the fallback: with default "x", an unset attribute returns "x", while
        // one set to "y" returns "y".
        return styledAttrs.hasValue(index)
          ? styledAttrs.getString(index)
          : defaultValue;
      }

      @Nullable
      @Override
      public Integer getResourceId(@StyleableRes int index) {
        return TypedArrayOps.tryGetResourceId(styledAttrs, index);
      }
    });
  }

  View __getRootView();  // Provided to support error logging.
  <T extends View> T getView(@StyleableRes int index);
  @Deprecated <T extends View> AttrViewRef<T> getViewRef(@StyleableRes int index);
  Drawable getDrawable(@StyleableRes int index);
  boolean getBoolean(@StyleableRes int index, boolean defaultValue);
  @Nullable Integer getInteger(@StyleableRes int index);
  @Nullable Float getFloatNullable(@StyleableRes int index);

  /**
   * Required variant of getFloatNullable: an absent attribute throws with Float.class as the
   * expected type instead of returning a value.
   */
  default float getFloat(@StyleableRes int index) {
    Float value = getFloatNullable(index);

    if (value == null) {
      throw new MissingLayoutAttributeException(__getRootView(), index, Float.class);
    }
    else {
      return value;
    }
  }

  @Nullable Integer getDimensInteger(@StyleableRes int index);

  /**
   * Fails fast when the attribute is unset or its id matches no view under the root view.
   */
  default <T extends View> T getRequiredView(@StyleableRes int index) {
    final T viewEncountered = getView(index);

    if (viewEncountered == null) {
      throw new MissingLayoutAttributeException(__getRootView(), index, View.class);
    }

    return viewEncountered;
  }

  /**
   * The anonymous implementation in handleInit overrides this, so the default only serves other
   * implementations.
   */
  @Nullable default String getString(@StyleableRes int index) {
    return getString(index, null);
  }

  String getString(@StyleableRes int index, String defaultValue);
  @Nullable Integer getResourceId(@StyleableRes int index);

  /**
   * Returns getResourceId unchanged; only the annotation marks the id as a layout.
   */
  default @LayoutRes @Nullable Integer getLayoutResId(@StyleableRes int index) {
    return getResourceId(index);
  }

  /**
   * Reads the attribute as an integer and maps it to the enum constant through EnumOps.findForId;
   * an unset attribute yields null rather than throwing.
   */
  default <T extends Enum<T> & IHasId> T getEnum(final Class<T> enumType, @StyleableRes int styleableIndex) {
    Integer value = getInteger(styleableIndex);

    if (value == null) {
      return null;
    }
    else {
      return EnumOps.findForId(enumType, value);
    }
  }
}
