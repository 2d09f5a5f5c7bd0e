/*
 * Covers the mx change-notification and event rules. Properties notify only on real changes and
 * refuse writes from their own listeners, and events refuse recursion unless it is allowed and
 * apply callback edits made during an invocation afterwards. Destroying a scope ends its children
 * and scoped callbacks. ScopedAsyncTask and DelayedAction are driven by idling Robolectric's main
 * looper.
 */
package com.misarel.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.misarel.mx.android.delegateUtil.DelayedAction;
import com.misarel.mx.android.delegateUtil.ScopedAsyncTask;
import com.misarel.mx.java.Property;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingHashSet;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.InvalidCyclicInvocationException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.refManagement.OwnableScopeObject;
import com.misarel.mx.java.time.TimeSpan;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxPropertiesAndEventsTest {

    @Test
    public void propertyNotifiesOnlyRealChangesAndRefusesSetsFromItsListeners() {
        ChangeNotifyingProperty<Integer> property = new ChangeNotifyingProperty<>(1);
        List<Integer> seen = new ArrayList<>();
        property.addOnChangedEventCallback(seen::add);
        property.set(2);
        // Setting 2 a second time is not a change, so only 2 and 3 reach the listener.
        property.set(2);
        property.set(3);
        assertEquals(List.of(2, 3), seen);

        // This listener writes to the property it listens to. That nested set is refused with
        // InvalidOperationException, which surfaces through the outer set(10).
        property.addOnChangedEventCallback(v -> property.set(v + 1));
        assertThrows(InvalidOperationException.class, () -> property.set(10));

        assertThrows(NullArgumentException.class, () -> Property.newNonNullable((String) null));
    }

    @Test
    public void eventRefusesRecursionAndDefersRemovalDuringInvocation() {
        ActionEvent event = new ActionEvent();
        // A callback that invokes its own event forms a cycle, which a default event rejects.
        event.addCallback(event::invoke);
        assertThrows(InvalidCyclicInvocationException.class, event::invoke);

        ActionEvent1<String> event1 = new ActionEvent1<>();
        List<String> seen = new ArrayList<>();
        // The single-time callback fires on the first invoke only, and callbacks run in the order
        // they were added, giving once:a before always:a.
        event1.addSingleTimeCallback(s -> seen.add("once:" + s));
        event1.addCallback(s -> seen.add("always:" + s));
        event1.invoke("a");
        event1.invoke("b");
        assertEquals(List.of("once:a", "always:a", "always:b"), seen);
    }

    @Test
    public void recursiveInvocationAppliesAdditionAfterTheOuterLoop() {
        ActionEvent event = new ActionEvent().allowRecursiveInvocations();
        List<String> seen = new ArrayList<>();
        int[] depth = {0};
        event.addCallback(() -> {
            // depth lets only the first run of this callback act; every later run returns at once.
            if (depth[0]++ > 0) return;
            event.addCallback(() -> seen.add("added"));
            event.invoke();
        });
        event.addCallback(() -> seen.add("second"));
        // Trace: the first run of the first callback adds "added" and invokes again. The inner
        // pass still sees only the original two callbacks and logs "second", then the outer pass
        // logs "second". The addition applies after that, so this second invoke logs "second" then
        // "added".
        event.invoke();
        event.invoke();
        assertEquals(List.of("second", "second", "second", "added"), seen);
    }

    @Test
    public void hashSetBroadcastsSynchronizedEditsAndClear() {
        ChangeNotifyingHashSet<String> set = new ChangeNotifyingHashSet<>();
        int[] changes = {0};
        set.ElementsChanged.addCallback(() -> changes[0]++);
        set.addSynchronized("a");
        set.removeSynchronized("a");
        set.add("b");
        set.clear();
        // Each of the four edits fires ElementsChanged once, whether synchronized or plain, and
        // clear counts as one edit.
        assertEquals(4, changes[0]);
    }

    @Test
    public void destroyingAScopeEndsItsChildrenAndScopedCallbacks() {
        OwnableScopeObject parent = new OwnableScopeObject("parent");
        OwnableScopeObject child = parent.makeScopeComponent("child");
        ActionEvent event = new ActionEvent();
        int[] calls = {0};
        event.addScopedCallback(child, () -> calls[0]++);
        event.invoke();
        // Destroying the parent also destroys child, its scope component, and removes the callback
        // scoped to it. The second invoke therefore leaves calls at 1, and a new scoped callback
        // on the destroyed child is refused.
        parent.destroySafe();
        assertTrue(child.isDestroyed());
        assertTrue(child.__isDestroyed());
        event.invoke();
        assertEquals(1, calls[0]);
        assertThrows(ArgumentStateException.class, () -> event.addScopedCallback(child, () -> {}));
    }

    @Test
    public void cancelledScopedAsyncTaskRunsItsCancelCallback() {
        List<String> seen = new ArrayList<>();
        ScopedAsyncTask<Void, Void, String> task = ScopedAsyncTask.<Void, Void, String>constructNew()
                .setScope(new OwnableScopeObject("owner")).setDisplayName("task")
                .setDoInBackgroundCallback(params -> "done")
                .setOnCancelledCallback(() -> seen.add("cancelled"))
                .instantiate();
        // The task is cancelled before it is started. After executing on a direct executor and
        // idling the main looper, the list holds only the cancel callback's entry.
        task.cancel(false);
        task.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancelled"), seen);
    }

    @Test
    public void delayedActionRescheduledFromItsCallbackRunsAgain() {
        int[] calls = {0};
        DelayedAction[] action = new DelayedAction[1];
        // The holder array lets the callback reach its own action, and the callback reschedules
        // only on its first call.
        action[0] = new DelayedAction.Builder().setDelay(TimeSpan.newSeconds(1))
                .setCallback(() -> { if (++calls[0] == 1) action[0].rescheduleInvocation(); })
                .instantiate();
        action[0].scheduleInvocation();
        // Idling the main looper for 5 seconds covers the 1-second delay and the rescheduled run,
        // giving exactly 2 calls.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(2, calls[0]);
    }
}
