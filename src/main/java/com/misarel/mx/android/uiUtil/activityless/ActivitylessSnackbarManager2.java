/*
 * Shows temporary messages one at a time through snackbars made by a subclass, and queues the rest
 * in arrival order. A message with an identifier updates an entry whose identifier is equal,
 * whether that entry is shown or pending, rather than adding a new one. Each frame, the GuiUpdater
 * delta drives onUpdate, which counts down only the shown entry. handleCurrentlyShownEntryRefresh
 * then dismisses that entry once it has expired or been destroyed, and shows the next live pending
 * entry.
 */
package com.misarel.mx.android.uiUtil.activityless;

import androidx.annotation.Nullable;

import com.misarel.mx.android.uiUtil.GuiUpdater;
import com.misarel.mx.android.uiUtil.abstraction.ISnackbarManager;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.OwnableScopeObject;
import com.misarel.mx.java.time.TimeSpan;

import java.util.LinkedList;

public abstract class ActivitylessSnackbarManager2 extends OwnableScopeObject implements ISnackbarManager
{
    private TempShowEntry currentlyShownEntry;
    private final LinkedList<TempShowEntry> pendingEntryQueue;

    //***************************************************************************************************************************************************************

    public ActivitylessSnackbarManager2(final IScopeHolder scope, final GuiUpdater guiUpdater)
    {
        if (scope == null)
            throw new NullArgumentException("scope");
        if (guiUpdater == null)
            throw new NullArgumentException("guiUpdater");

        this.setParent(scope);

        pendingEntryQueue = new LinkedList<>();

        // The callback is registered with this manager as its scope, after setParent, and passes
        // each frame's elapsed seconds to onUpdate.
        guiUpdater.DeltaTimePassed.addScopedCallback(this, dt -> onUpdate(dt));
    }

    //***************************************************************************************************************************************************************

    protected abstract ActivitylessSnackbar instantiateNewInstance();

    //***************************************************************************************************************************************************************

    @Override
    public final void showTempMessage(final String messageText, final TimeSpan duration, @Nullable final Object identifier)
    {
        // Unlike the snackbar's own setters, calls made after disposal are ignored silently rather
        // than throwing.
        if (hasDisposalStarted())
            return;
        if (duration == null)
            throw new NullArgumentException("duration");

        final String text = ObjectOps.tryToString(messageText);

        if (identifier != null)
        {
            //First look for the item in the currently shown one
            if (currentlyShownEntry != null)
            {
                if (ObjectOps.genericEquals(currentlyShownEntry.Identifier, identifier))
                {
                    currentlyShownEntry.Instance.setMessage(text);
                    // Resetting the duration restarts the countdown in full: a 3 s message that
                    // has been shown for 2 s and is updated with 3 s gets 3 s again. If the new
                    // duration is zero or less, the refresh dismisses it at once.
                    currentlyShownEntry.setRemainingDuration(duration);
                    handleCurrentlyShownEntryRefresh();
                    return;
                }
            }

            //Now look through other pending entries
            {
                for (int i = 0; i < pendingEntryQueue.size(); ++i)
                {
                    final TempShowEntry e = pendingEntryQueue.get(i);

                    if (ObjectOps.genericEquals(e.Identifier, identifier))
                    {
                        // A matching pending entry keeps its place in the queue; only its text and
                        // its duration change.
                        e.Instance.setMessage(text);
                        e.setRemainingDuration(duration);
                        return;
                    }
                }
            }
        }

        //At this point we have an entry that shall be pushed onto the queue
        {
            // A null identifier never matches, so it always reaches this point and creates a fresh
            // entry.
            final ActivitylessSnackbar activitylessSnackbar = instantiateNewInstance();
            activitylessSnackbar.overwriteParent(this);
            activitylessSnackbar.setMessage(text);
            pendingEntryQueue.addLast(new TempShowEntry(activitylessSnackbar, duration, identifier));
        }
        // The new entry is shown at once only if nothing is on screen or the current entry has
        // expired.
        handleCurrentlyShownEntryRefresh();
    }

    //***************************************************************************************************************************************************************

    private void onUpdate(double dtInSeconds)
    {
        if (currentlyShownEntry == null)
            return;
        // Pending entries are not advanced, so each countdown starts only once its entry is shown;
        // with a 3 s duration and 0.5 s frames, the entry expires on the sixth update.
        currentlyShownEntry.advanceTimeInSeconds(dtInSeconds);
        handleCurrentlyShownEntryRefresh();
    }

    private void handleCurrentlyShownEntryRefresh()
    {
        if (currentlyShownEntry != null)
        {
            if (currentlyShownEntry.Instance.isDestroyed() || currentlyShownEntry.hasExpired())
            {
                // The field is cleared before dismiss, so a refresh that re-enters from dismiss
                // sees no current entry and can promote the next one. If that happens, this call
                // stops so that a second entry is not shown.
                final TempShowEntry entryTemp = currentlyShownEntry;
                currentlyShownEntry = null;
                entryTemp.Instance.dismiss();
                //Refresh callback might've been called from inside dismiss()
                if (currentlyShownEntry != null)
                    return;
            }
            else
                return;
        }

        TempShowEntry result = null;

        // Expired or destroyed pending entries are removed and dropped without being shown or
        // dismissed, so an entry queued with a zero duration is never displayed.
        while (!pendingEntryQueue.isEmpty())
        {
            final TempShowEntry entry = pendingEntryQueue.getFirst();
            pendingEntryQueue.removeFirst();

            if (!(entry.Instance.isDestroyed() || entry.hasExpired()))
            {
                result = entry;
                break;
            }
        }

        if (result == null)
            return;

        currentlyShownEntry = result;
        result.Instance.show();
    }

    //***************************************************************************************************************************************************************

    private static final class TempShowEntry
    {
        public final ActivitylessSnackbar Instance;
        @Nullable
        public final Object Identifier;
        private double remainingDurationInSeconds;

        //***********************************************************************************************************************************************************

        public TempShowEntry(final ActivitylessSnackbar instance, final TimeSpan duration, @Nullable final Object identifier)
        {
            if (instance == null)
                throw new NullArgumentException("instance");
            if (duration == null)
                throw new NullArgumentException("duration");

            Instance = instance;
            Identifier = identifier;

            setRemainingDuration(duration);
        }

        //***********************************************************************************************************************************************************

        public boolean hasExpired()
        {
            // Zero counts as expired, so an entry built with a zero or negative duration is
            // expired from the start.
            return remainingDurationInSeconds <= 0.0;
        }

        public void setRemainingDuration(final TimeSpan duration)
        {
            remainingDurationInSeconds = duration.toDouble(TimeUnit.SECONDS);
        }

        public void advanceTimeInSeconds(final double amount)
        {
            // Clamped at zero, so a large frame delta cannot push the remaining time below zero.
            remainingDurationInSeconds = Math.max(0.0, remainingDurationInSeconds - amount);
        }
    }
}
