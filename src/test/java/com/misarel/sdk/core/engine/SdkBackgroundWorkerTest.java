package com.misarel.sdk.core.engine;

import com.misarel.sdk.api.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SDK's background worker: tasks run one after another, and a waiting one can be taken back. */
@RunWith(RobolectricTestRunner.class)
public class SdkBackgroundWorkerTest {

    @Test
    public void aRemovedTaskThatIsStillWaitingDoesNotRun() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        List<String> ran = new CopyOnWriteArrayList<>();
        // keeps the worker busy so the next tasks wait in the queue
        SdkBackgroundWorker.addTask(() -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        BackgroundTask removed = () -> ran.add("removed");
        SdkBackgroundWorker.addTask(removed);
        SdkBackgroundWorker.addTask(() -> {
            ran.add("kept");
            done.countDown();
        });

        SdkBackgroundWorker.removeTask(removed);
        release.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("kept"), ran);
    }
}
