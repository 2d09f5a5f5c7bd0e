package com.misarel.mx.android.uiUtil;

import android.annotation.TargetApi;
import android.os.Build;

import androidx.annotation.Nullable;

import com.misarel.mx.java.interfaces.IHasId;

/**
 * These type values indicate what type of Window is associated with a given WindowManager.LayoutParams
 * instance.
 * 
 * Some window types require a minimum API level, see {@link #MinApiLevel}.
 */
public enum WindowType implements IHasId
{
    /**
     * Each Value is the matching WindowManager.LayoutParams type code: 1-99 for application
     * windows, 1000-1999 for sub-windows and 2000 and up for system windows.
     */
    BASE_APPLICATION(1),

    APPLICATION(2),

    APPLICATION_STARTING(3),

    /**
     * TargetApi only silences lint. The runtime gate is MinApiLevel, so check isMinApiLevelMet()
     * before using such a type.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    DRAWN_APPLICATION(4, Build.VERSION_CODES.N_MR1),

    /** Panel on top of an application window. */
    APPLICATION_PANEL(1000),

    /** Window for media playback. Attached to an application window. */
    APPLICATION_MEDIA(1001),

    /** Window for sub-panel content. Attached to an application window. */
    APPLICATION_SUB_PANEL(1002),

    /** Dialog attached to an application window. */
    APPLICATION_ATTACHED_DIALOG(1003),

    /** Window for status bar. */
    STATUS_BAR(2000),

    /** Window for search bar. */
    SEARCH_BAR(2001),

    /** Window for system dialogs. */
    SYSTEM_DIALOG(2008),

    /** Window for the keyguard dialog. */
    KEYGUARD_DIALOG(2009),

    /** Window for the input method. */
    INPUT_METHOD(2011),

    /** Window for dialogs shown by the input method. */
    INPUT_METHOD_DIALOG(2012),

    /** Window for system wallpapers. */
    WALLPAPER(2013),

    /** Window for a presentation on a private display. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    PRIVATE_PRESENTATION(2030, Build.VERSION_CODES.KITKAT),

    /** Window for accessibility overlay. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    ACCESSIBILITY_OVERLAY(2032, Build.VERSION_CODES.LOLLIPOP_MR1),

    /** Window for overlays shown above application windows. */
    @TargetApi(Build.VERSION_CODES.O)
    APPLICATION_OVERLAY(2038, Build.VERSION_CODES.O);

    public final int Value;
    @Nullable
    public final Integer MinApiLevel;

    /**
     * Ids are the platform type codes, not the enum ordinals.
     */
    @Override public int getId() { return Value; }

    /**
     * A null minApiLevel means the type is usable on every API level.
     */
    WindowType(int value, @Nullable Integer minApiLevel) {
        Value = value;
        MinApiLevel = minApiLevel;
    }

    WindowType(int value) {
        this(value, null);
    }

    /**
     * Indicates whether or not the current runtime allows for [the] use of a Window* using this Type.
     */
    public boolean isMinApiLevelMet() {
        // For example, APPLICATION_OVERLAY needs O (26), so on SDK 25 this returns false.
        return MinApiLevel == null || Build.VERSION.SDK_INT >= MinApiLevel;
    }
}
