/*
 * Tracks whether the screen is on. It exposes the state as a change-notifying property, three
 * events and the times of the last on and off transitions, all parented to this scope object. A
 * DisplayStateNotifier reports the transitions: MixedMethodDisplayStateNotifier from API 20
 * (KitKat Watch) on, BroadcastBasedDisplayStateNotifier before. On each transition, the listener
 * stamps the time, stores the new value silently, fires TurnedOn or TurnedOff, broadcasts the
 * property change and finally fires IsTurnedOn_PostStateChange. The initial value is read once
 * from the notifier without any notification.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.misarel.mx.android.debugUtil.MxLogger;
import com.misarel.mx.android.messagingUtil.HandlerWrapper;
import com.misarel.mx.java.IReadableProperty;
import com.misarel.mx.java.LogChannel;
import com.misarel.mx.java.Property;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.ScopeObject;
import com.misarel.mx.java.time.Timestamp;

public final class ScreenState extends ScopeObject
{
    /**
     * Shared by this object and all its sub-objects, so their logs land on one channel.
     */
    private static final LogChannel COMMON_LOG_CHANNEL = LogChannel.DEVICE_STATE;

    private final Context context;

    /**
     * Private writable and public read-only pairs: outside code can read and subscribe, but only
     * the notifier's listener writes.
     */
    private final ChangeNotifyingProperty<Boolean> isTurnedOn;
    public final IChangeNotifyingReadableProperty<Boolean> IsTurnedOn;

    public final IActionEvent TurnedOn;
    public final IActionEvent TurnedOff;
    /**
     * Fires after both the specific event and the property notification, so its handlers see the
     * state fully updated.
     */
    public final IActionEvent IsTurnedOn_PostStateChange;

    /**
     * Both timestamps start null and are set only by transitions after construction; the initial
     * evaluation does not touch them.
     */
    private final Property<Timestamp> lastTimeTurnedOn;
    public final IReadableProperty<Timestamp> LastTimeTurnedOn;
    private final Property<Timestamp> lastTimeTurnedOff;
    public final IReadableProperty<Timestamp> LastTimeTurnedOff;

    public ScreenState(final IScopeHolder scopeParent,
                       final ContextWrapper contextWrapper,
                       final HandlerWrapper handlerWrapper)
    {
        super(scopeParent);

        _Log.setCustomChannel(COMMON_LOG_CHANNEL);

        if (contextWrapper == null) throw new NullArgumentException("contextWrapper");
        context = contextWrapper;

        isTurnedOn = new ChangeNotifyingProperty<>();
        IsTurnedOn = isTurnedOn.setParent(this).setDisplayName("IsTurnedOn").setLoggerChannel(COMMON_LOG_CHANNEL);

        final ActionEvent onTurnedOn = new ActionEvent().setParent(this)
                                                        .setDisplayName("TurnedOn")
                                                        .setLoggerChannel(COMMON_LOG_CHANNEL);
        TurnedOn = onTurnedOn;
        final ActionEvent onTurnedOff = new ActionEvent().setParent(this)
                                                         .setDisplayName("TurnedOff")
                                                         .setLoggerChannel(COMMON_LOG_CHANNEL);
        TurnedOff = onTurnedOff;
        final ActionEvent onIsTurnedOnChanged = new ActionEvent().setParent(this)
                                                                 .setDisplayName("IsTurnedOn_PostStateChange")
                                                                 .setLoggerChannel(COMMON_LOG_CHANNEL);
        IsTurnedOn_PostStateChange = onIsTurnedOnChanged;
        lastTimeTurnedOn = Property.newNullable();
        LastTimeTurnedOn = lastTimeTurnedOn;
        lastTimeTurnedOff = Property.newNullable();
        LastTimeTurnedOff = lastTimeTurnedOff;

        final DisplayStateNotifier notifier;

        // Only this branch uses handlerWrapper, passing its underlying Handler to the notifier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            notifier = new MixedMethodDisplayStateNotifier(contextWrapper, handlerWrapper.__getSubject(), null);
        else
            notifier = new BroadcastBasedDisplayStateNotifier(contextWrapper);

        notifier.setParent(this);
        notifier.DisplayName.setValue("DisplayStateListener");
        notifier.setChangeListener(new DisplayStateNotifier.ChangeListener()
        {
            @Override
            public void onTurnedOn()
            {
                _Log.i("[START] 'onTurnedOn()' Handling");
                MxLogger.increaseMainThreadIndent();

                lastTimeTurnedOn.set(Timestamp.now());

                // The value is stored without notifying first, so TurnedOn handlers already see
                // isTurnedOn() as true. The deferred property notification is sent only after
                // those handlers finish.
                isTurnedOn.setNonBroadcasting(true);
                onTurnedOn.invoke();
                isTurnedOn.broadcastPendingChangeNotification();
                onIsTurnedOnChanged.invoke();

                MxLogger.decreaseMainThreadIndent();
                _Log.i("[END] 'onTurnedOn(...)' Handling");
            }

            @Override
            public void onTurnedOff()
            {
                _Log.i("[START] 'onTurnedOff()' Handling");
                MxLogger.increaseMainThreadIndent();

                lastTimeTurnedOff.set(Timestamp.now());

                // Mirrors onTurnedOn: value, then TurnedOff, then the property notification, then
                // the post-change event.
                isTurnedOn.setNonBroadcasting(false);
                onTurnedOff.invoke();
                isTurnedOn.broadcastPendingChangeNotification();
                onIsTurnedOnChanged.invoke();

                MxLogger.decreaseMainThreadIndent();
                _Log.i("[END] 'onTurnedOff(...)' Handling");
            }
        });

        // Runs after the listener is attached. It only seeds the current value and fires no event
        // or property notification.
        isTurnedOn.setNonBroadcasting(notifier.evaluateWhetherIsTurnedOn());
    }

    @Deprecated
    public ScreenState(final IScopeHolder scopeParent,
                       final ContextWrapper contextWrapper)
    {
        // Falls back to a handler on the main looper.
        this(scopeParent, contextWrapper, new HandlerWrapper(new Handler(Looper.getMainLooper())));
    }

    @Deprecated
    public <T extends ContextWrapper & IScopeHolder> ScreenState(final T scopeParentContextWrapper)
    {
        this(scopeParentContextWrapper, new HandlerWrapper(new Handler(Looper.getMainLooper())));
    }

    public <T extends ContextWrapper & IScopeHolder> ScreenState(final T scopeParentContextWrapper,
                                                                 final HandlerWrapper handlerWrapper)
    {
        this(scopeParentContextWrapper, scopeParentContextWrapper, handlerWrapper);
    }

    public Context getContext()
    {
        return context;
    }

    public boolean isTurnedOn()
    {
        return IsTurnedOn.get();
    }

    /**
     * Reads the same property as isTurnedOn, so the two always disagree.
     */
    public boolean isTurnedOff()
    {
        return !IsTurnedOn.get();
    }

    public void addOnTurnedOnEventCallback(final Action callback)
    {
        TurnedOn.addCallback(callback);
    }

    public void addOnTurnedOffEventCallback(final Action callback)
    {
        TurnedOff.addCallback(callback);
    }
}
