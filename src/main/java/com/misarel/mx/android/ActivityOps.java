package com.misarel.mx.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.io.Serializable;

public final class ActivityOps {

    private ActivityOps() {
    }

    /**
     * Forces an application restart
     *
     * @param activity The current activity
     */
    public static void forceApplicationRestart(Activity activity) {
        // Hands over the intent that launched this activity.
        ContextOps.forceApplicationRestart(activity, activity.getIntent());
    }

    /**
     * Finds a view as a subclass of T. The class type is not checked here;
     * a mismatch surfaces as a ClassCastException where the result is used.
     *
     * @param activity The activity to find the view from
     * @param classType The class type of view T
     * @param id The view id
     * @return The view casted as class T
     * @deprecated use {@link #findViewFrom(Activity, int, Class)}
     */
    @Deprecated
    public static <T extends View> T findViewFrom(Activity activity, Class<T> classType, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T findViewFrom(Activity activity, @IdRes int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T findViewFrom(Activity activity, @IdRes int id, Class<T> classType) {
        // classType is ignored and only fixes T for the caller; nothing is checked at runtime.
        return findViewFrom(activity, id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewGroup> T getViewGroupFrom(Activity activity, Class<T> classType) {
        // First child of the content frame, which is the root view passed to setContentView; null
        // if no layout has been set. The cast is unchecked, so a wrong T fails where the result is
        // used.
        return (T)((ViewGroup)(activity.findViewById(android.R.id.content))).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    public static ViewGroup getViewGroupFrom(Activity activity) {
        return getViewGroupFrom(activity, ViewGroup.class);
    }

    /**
     * Not the same as {@link #getViewGroupFrom(Activity)}.
     *
     * @param activity The activity to get the view group from
     * @return The activity's content view group
     */
    @PendingTests
    public static ViewGroup getContentViewFrom(Activity activity) {
        // Returns the content frame itself rather than its first child.
        return (ViewGroup)activity.findViewById(android.R.id.content);
    }

    /**
     * Checks whether a key exists in an activity's extras
     *
     * @param activity The activity to check
     * @param key The key to find
     * @return Whether the key was found
     */
    public static boolean containsIntentExtrasKey(Activity activity, String key) {
        Intent intent = activity.getIntent();
        // An activity without an intent counts as lacking the key instead of throwing.
        return intent != null && IntentOps.containsExtrasKey(intent, key);
    }

    @Nullable
    public static Bundle getIntentExtrasNullableFrom(Activity subject) {
        Intent intent = subject.getIntent();
        if (intent == null) {
            // Null here means no intent; a present intent can still yield null extras.
            return null;
        }
        return intent.getExtras();
    }

    @Nullable
    public static <T extends Serializable> T getNullableSerializableIntentExtraFrom(Activity subject, String key) {
        Intent intent = subject.getIntent();
        if (intent == null) {
            return null;
        }
        return IntentOps.getNullableSerializableExtraFrom(intent, key);
    }

    public static void initSupportActionBar(AppCompatActivity subject, @IdRes int toolbarViewId) {
        // Throws ClassCastException if the id names a view that is not a Toolbar.
        subject.setSupportActionBar((Toolbar) findViewFrom(subject, toolbarViewId));
    }
}
