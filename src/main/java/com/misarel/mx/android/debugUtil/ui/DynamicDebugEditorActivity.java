/*
 * Opens a debug editor screen whose content is built by a callback chosen at launch time. Callers
 * first register a callback under a string key with bindInitializerToKey, then launch the activity
 * with an intent that carries only that key. On creation the activity checks that the key is
 * present and bound, then hands itself to the callback; otherwise it logs and finishes. The
 * registry is a static table shared by every instance, so a binding must be made in the same
 * process before launch.
 */
package com.misarel.mx.android.debugUtil.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.misarel.mx.android.AbstractScopedActivity;
import com.misarel.mx.android.environmentUtil.ActivityIntentBuilderBase;
import com.misarel.mx.android.serializationUtil.IntentExtrasPropertyBase;
import com.misarel.mx.android.serializationUtil.IntentExtrasStringProperty;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.NullArgumentException;

public final class DynamicDebugEditorActivity extends AbstractScopedActivity {

    /**
     * Static, so bindings live as long as the process and every instance reads the same table; a
     * key bound in another process is never found here.
     */
    private static final StrictHashtable<String, Action1<DynamicDebugEditorActivity>>
            keyVsInitializerBindings = new StrictHashtable<>();


    public static final class IntentExtras {

        public static final IntentExtrasStringProperty INITIALIZER_KEY
                = new IntentExtrasStringProperty("INITIALIZER_KEY");
    }

    /**
     * Both arguments must be non-null, or NullArgumentException is thrown before the table is
     * touched.
     */
    public static void bindInitializerToKey(String key, Action1<DynamicDebugEditorActivity> initializationHandler)
    {
        if (key == null) {
            throw new NullArgumentException("key");
        }

        if (initializationHandler == null) {
            throw new NullArgumentException("initializationHandler");
        }

        keyVsInitializerBindings.put(key, initializationHandler);
    }

    /**
     * Only the key travels in the intent; the callback itself stays in the static table and is
     * looked up again in onCreate.
     */
    public static void launchInstanceInNewTask(Context ctx, String initializerKey) {
        new LaunchIntentBuilder(ctx)
                .inNewTask()
                .setViewInitializerKey(initializerKey).start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Failure reasons go to an ERROR-level log handler prefixed with the calling method's
        // name.
        if (!canInitializeFromIntent(getIntent(), _Log.newMessageHandler(LogLevel.ERROR, "onCreate(...) --> ")))
        {
            _Log.w("Could not initialize from intent -- terminating activity...");
            finish();
            return;
        }

        // Reached only after canInitializeFromIntent confirmed the key extra exists and is bound,
        // so get returns the callback that builds this instance's content.
        keyVsInitializerBindings
            .get(IntentExtras.INITIALIZER_KEY.getFrom(getIntent()))
            .invoke(this);
    }

    /**
     * Returns true only when the intent has the key extra and the table holds a callback for it;
     * each failing case reports exactly one message, and a null handler silently drops it.
     */
    private boolean canInitializeFromIntent(Intent intent, @Nullable Action1<String> errorMessageHandler) {
        Action1<String> errorReporter = s -> {
            if (errorMessageHandler != null) {
                errorMessageHandler.invoke("canInitializeFromIntent(...) --> " + s);
            }
        };

        boolean canInitialize = false;

        IntentExtrasPropertyBase<String, String> pInitializerKey = IntentExtras.INITIALIZER_KEY;

        if (!pInitializerKey.isContainedIn(intent)) {
            errorReporter.invoke("Intent does not contain a initializer-key.");
        }
        else if (!keyVsInitializerBindings.containsKey(pInitializerKey.getFrom(intent))) {
            errorReporter.invoke("No initializer bound to key \"" + pInitializerKey.getFrom(intent) + "\".");
        }
        else {
            canInitialize = true;
        }



        return canInitialize;
    }


    public static abstract class Initializer {

        protected abstract void onInitializeNewContentView(DynamicDebugEditorActivity activityRef);
    }

    public static final class LaunchIntentBuilder
            extends ActivityIntentBuilderBase<LaunchIntentBuilder>
    {
        public LaunchIntentBuilder(Context context) {
            super(context);
            this.setClass(DynamicDebugEditorActivity.class);
        }

        /**
         * A null key throws NullArgumentException; otherwise the key is stored as the
         * INITIALIZER_KEY extra and the builder is returned for chaining.
         */
        public LaunchIntentBuilder setViewInitializerKey(String initializerKey) {
            if (initializerKey == null) {
                throw new NullArgumentException("arg");
            }

            setExtra(IntentExtras.INITIALIZER_KEY, initializerKey);
            return this;
        }
    }
}
