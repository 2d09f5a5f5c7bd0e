/*
 * Each factory builds an instance through the private constructor, whose initializer lambda sets
 * the kind tag and exactly one of the three value fields. applyTo switches on that tag to choose
 * the matching View call and reads only the field the tag names. The class has no setters, so an
 * instance keeps its kind and value once it is built.
 */
package com.misarel.sdk.androidlib;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.exceptions.ImplementationErrorException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.interfaces.Initializer;

/**
 * Describes a view background as a color value, a color resource or a drawable resource,
 * and applies it to a {@link View}.
 */
public final class ViewBackgroundSetup
{
    //  TYPES
    //  -----

    private enum Type
    {
        COLOR_VALUE,
        COLOR_RES_ID,
        DRAWABLE_RES_ID;
    }

    //  CLASS FACTORIES
    //  ---------------

    public static ViewBackgroundSetup fromColorValue(@ColorInt int color)
    {
        // The lambda runs inside the constructor, so the instance is fully set before the factory
        // returns it.
        return new ViewBackgroundSetup(o ->
        {
            o.type = Type.COLOR_VALUE;
            o.colorValue = color;
        });
    }

    public static ViewBackgroundSetup fromColorResId(@ColorRes int colorResId)
    {
        return new ViewBackgroundSetup(o ->
        {
            o.type = Type.COLOR_RES_ID;
            o.colorResId = colorResId;
        });
    }

    public static ViewBackgroundSetup fromDrawableResId(@DrawableRes int drawableResId)
    {
        return new ViewBackgroundSetup(o ->
        {
            o.type = Type.DRAWABLE_RES_ID;
            o.drawableResId = drawableResId;
        });
    }

    //  INSTANCE DATA
    //  -------------

    private Type type;

    /**
     * The value fields are boxed so the two unused ones stay null; applyTo unboxes only the field
     * that matches type.
     */
    @ColorInt
    private Integer colorValue;
    @ColorRes
    private Integer colorResId;
    @DrawableRes
    private Integer drawableResId;

    //  BUSINESS LOGIC
    //  --------------

    public void applyTo(View view)
    {
        // Every factory sets type, so this guard only fires if an initializer is written that
        // forgets to set it.
        if(type == null) throw new ImplementationErrorException("type == null");
        switch(type)
        {
            case COLOR_VALUE:
                view.setBackgroundColor(colorValue);
                break;
            case COLOR_RES_ID:
                // The color resource is resolved against the view's own context each time applyTo
                // runs, so one instance can be applied to views in different contexts.
                view.setBackgroundColor(ContextOps.getColorResFrom(view.getContext(), colorResId));
                break;
            case DRAWABLE_RES_ID:
                view.setBackgroundResource(drawableResId);
                break;
            default:
                // Unreachable while all three constants have cases; it throws if a new constant is
                // added without its own case.
                throw new NotImplementedException(type);
        }
    }

    //  INTERNAL SETUP
    //  --------------

    private ViewBackgroundSetup(Initializer<ViewBackgroundSetup> init)
    {
        init.initialize(this);
    }
}
