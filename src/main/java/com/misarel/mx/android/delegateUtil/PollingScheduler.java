/*
 * Keeps an ordered cycle of polling entries and hands each one back to the caller as an
 * IDisposable handle. Each entry owns a slice of the cycle as long as its interval. The slice
 * starts at the sum of the intervals before it in insertion order, and the whole cycle spans the
 * sum of all intervals, both measured in seconds. Disposing a handle runs a callback registered
 * here, which shifts the shared currentTimeInCycle and then removes the entry from the list.
 */
package com.misarel.mx.android.delegateUtil;

import com.misarel.mx.java.ProcessState;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.refManagement.ScopeObject;
import com.misarel.mx.java.time.TimeSpan;

import java.util.ArrayList;

public final class PollingScheduler extends ScopeObject {

    public PollingScheduler() {
        super(null, ScopeObject.ExplicitArg.NO_PARENT);
    }

    public IDisposable invokeAtInterval(TimeSpan interval, Action callback) {
        Entry newEntry = new Entry(interval, callback);
        newEntry.setOnDisposalCallback(new Action() {
            @Override
            public void invoke() {

                // Removing a slice pulls later slices back by its length, so the position shifts
                // by the same amount. With slices of 2, 3 and 5 s and the time at 6.0, disposing
                // the 3 s entry (start 2.0) gives 3.0, still 1 s into the 5 s entry. This runs
                // before the removal because computing the start needs the entry in the list.
                if (currentTimeInCycle > computeCycleStartTimeOf(newEntry))
                    currentTimeInCycle = currentTimeInCycle - newEntry.getInterval().toSecondsDouble();

                cycleElements.remove(newEntry);
            }

        });

        cycleElements.add(newEntry);
        return newEntry;
    }

    private double currentTimeInCycle;
    private final ArrayList<Entry> cycleElements = new ArrayList<>();

    private double computeTotalCycleDuration() {
        double totalDuration = 0;

        for (Entry elm : cycleElements)
            totalDuration = totalDuration + elm.getInterval().toSecondsDouble();

        return totalDuration;
    }

    private double computeCycleStartTimeOf(Entry targetElement) {
        double currentCandidateTime = 0.0;
        boolean targetElementFound = false;

        // Entries are matched by identity, and one missing from the list ends in a
        // FailsafeException rather than a start time.
        for (Entry elm : cycleElements) {

            if (elm == targetElement) {
                targetElementFound = true;
                break;
            }

            currentCandidateTime += elm.getInterval().toSecondsDouble();
        }

        if (!targetElementFound)
            throw new FailsafeException();

        return currentCandidateTime;
    }

    private static final class Entry implements IDisposable {

        private TimeSpan interval;
        private Action callback;
        private Action onDisposalCallback;

        // null until disposal begins
        private ProcessState disposalState;

        public Entry(TimeSpan interval, Action callback) {
            this.interval = interval;
            this.callback = callback;
        }

        public TimeSpan getInterval() {
            assertDisposalNotEnded();
            return this.interval;
        }

        public void setOnDisposalCallback(Action value) {
            assertDisposalNotStarted();
            this.onDisposalCallback = value;
        }

        public void invoke() {
            assertDisposalNotStarted();
            callback.invoke();
        }

        @Override
        public void dispose() {
            if (this.disposalState != null && this.disposalState.impliesHasStarted())
                return;
            // The state is IN_PROGRESS while the callback runs, so getInterval() still works for
            // it while invoke() and setting a new disposal callback are refused.
            this.disposalState = ProcessState.IN_PROGRESS;

            try {

                if (this.onDisposalCallback != null)
                    this.onDisposalCallback.invoke();

            } finally {
                // Inside finally, so the entry reaches ENDED and drops its references even if the
                // disposal callback throws.
                this.disposalState = ProcessState.ENDED;

                interval = null;
                callback = null;
                onDisposalCallback = null;
            }

        }

        private void assertDisposalNotStarted() {

            if (this.disposalState == null || !this.disposalState.impliesHasStarted())
                return;

            throw new InvalidPostDisposalOperationException();
        }

        private void assertDisposalNotEnded() {

            if (this.disposalState != ProcessState.ENDED)
                return;

            throw new InvalidPostDisposalOperationException();
        }

    }
}
