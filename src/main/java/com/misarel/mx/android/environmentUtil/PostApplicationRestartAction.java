/*
 * Packages one deferred effect as an Action1<Context> that the caller runs later: starting an
 * activity now or through an alarm, or sending an intent as a local, global or alarm-delivered
 * broadcast. Each static factory returns an anonymous subclass whose onInvoked performs its
 * effect. The final invoke first resolves the application context and hands it, together with a
 * ContextExtensions view of it, to onInvoked. Launch intents are copied and flagged at factory
 * time, while broadcast intents are kept by reference.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.misarel.mx.java.elements.primitive.Action1;

public abstract class PostApplicationRestartAction implements Action1<Context>
{
    /**
     * Private, so only the anonymous subclasses created by the factories below can extend this
     * class, which keeps the set of effects fixed.
     */
    private PostApplicationRestartAction()
    {
    }

    public static PostApplicationRestartAction newActivityLaunch(final Intent launchIntent)
    {
        // Built once here rather than per invocation, so every run starts the same copy and later
        // edits to launchIntent have no effect.
        final Intent finalLaunchIntent = toFinalLaunchIntent(launchIntent);
        return new PostApplicationRestartAction()
        {
            @Override
            protected void onInvoked(final Context appCtx,
                                     final ContextExtensions appCtxExt)
            {
                // Starting an activity from the application context rather than an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, which toFinalLaunchIntent added.
                appCtx.startActivity(finalLaunchIntent);
            }
        };
    }

    public static PostApplicationRestartAction newPendingActivityLaunch(final Intent launchIntent)
    {
        final Intent finalLaunchIntent = toFinalLaunchIntent(launchIntent);
        return new PostApplicationRestartAction()
        {
            @Override
            protected void onInvoked(final Context appCtx,
                                     final ContextExtensions appCtxExt)
            {
                // Schedules the launch about 100 ms after the current wall-clock time as an RTC
                // alarm, which does not wake the device. The PendingIntent uses request code 0 and
                // FLAG_ONE_SHOT, so it can fire only once.
                appCtxExt.getAlarmManagerExt().setExactCompat(AlarmManager.RTC,
                                                              System.currentTimeMillis() + 100L,
                                                              PendingIntent.getActivity(appCtx,
                                                                                        0,
                                                                                        finalLaunchIntent,
                                                                                        PendingIntent.FLAG_ONE_SHOT));
            }
        };
    }

    /**
     * The intent is captured by reference, not copied, so changes made to it before invocation are
     * what gets broadcast.
     */
    public static PostApplicationRestartAction newLocalBroadcast(final Intent broadcastIntent)
    {
        return new PostApplicationRestartAction()
        {
            @Override
            protected void onInvoked(final Context appCtx,
                                     final ContextExtensions appCtxExt)
            {
                appCtxExt.sendBroadcastLocal(broadcastIntent);
            }
        };
    }

    public static PostApplicationRestartAction newGlobalBroadcast(final Intent broadcastIntent)
    {
        return new PostApplicationRestartAction()
        {
            @Override
            protected void onInvoked(final Context appCtx,
                                     final ContextExtensions appCtxExt)
            {
                appCtxExt.sendBroadcastGlobal(broadcastIntent);
            }
        };
    }

    /**
     * Same 100 ms RTC scheduling as newPendingActivityLaunch, but wrapped with
     * PendingIntent.getBroadcast, and the intent is used as passed.
     */
    public static PostApplicationRestartAction newPendingBroadcast(final Intent broadcastIntent)
    {
        return new PostApplicationRestartAction()
        {

            @Override
            protected void onInvoked(final Context appCtx,
                                     final ContextExtensions appCtxExt)
            {
                appCtxExt.getAlarmManagerExt()
                         .setExactCompat(AlarmManager.RTC,
                                         System.currentTimeMillis() + 100L,
                                         PendingIntent.getBroadcast(appCtx,
                                                                    0,
                                                                    broadcastIntent,
                                                                    PendingIntent.FLAG_ONE_SHOT));
            }
        };
    }

    /**
     * Final, so every effect runs against the application context, never the possibly short-lived
     * context it was called with. The lambda compiles because ContextExtensions has a single
     * abstract method, which here returns appCtx.
     */
    @Override
    public final void invoke(final Context ctx)
    {
        final Context appCtx = ctx.getApplicationContext();
        onInvoked(appCtx, () -> appCtx);
    }

    /**
     * The flag is added to a copy made by Intent's copy constructor, leaving the caller's intent
     * unmodified.
     */
    private static Intent toFinalLaunchIntent(final Intent launchIntent)
    {
        final Intent finalIntent = new Intent(launchIntent);
        finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return finalIntent;
    }

    /**
     * Receives the application context and an extensions view over that same context;
     * implementations perform their effect exactly once per invoke.
     */
    protected abstract void onInvoked(final Context appCtx, final ContextExtensions appCtxExt);
}
