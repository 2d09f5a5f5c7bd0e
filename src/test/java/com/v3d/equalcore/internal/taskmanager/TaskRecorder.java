/*
 * Wraps every task that the kernel's runner builds so a test can see which tasks ran and how each
 * one gave control back. The constructor reaches the runner's private task factory by reflection,
 * spies on it so that createTask still builds the real task, wraps each result in Recorded, and
 * installs the spy as the factory. After that, each run adds the task's class name to ran, and
 * each call the task makes on its scheduler adds the name followed by submit, cancel or
 * reschedule. fireAll drives every job id in turn, and dueNow makes every stored task due at once.
 */
package com.v3d.equalcore.internal.taskmanager;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskFactory;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets the kernel's task runner build its tasks as it does, and records the class of each task it
 * runs and how the task handed itself back to the runner.
 */
final class TaskRecorder {

    // The job ids of the task manager's triggers (job scheduler, alarms) and their alternates
    static final int[] JOBS = {3000, 3001, 3010, 3011, 4000, 4001, 4010, 4011, 4020, 4021};

    /**
     * Copy-on-write because tasks append from runner threads while the test thread reads and
     * clears the list.
     */
    final List<String> ran = new CopyOnWriteArrayList<>();
    final TaskManager tasks;

    /**
     * Tasks built before this constructor runs are not wrapped, so a test has to create the
     * recorder before it injects configuration.
     */
    TaskRecorder(Kernel kernel) throws ReflectiveOperationException {
        tasks = kernel.getCubeManager();
        Field runner = TaskManager.class.getDeclaredField("runner");
        runner.setAccessible(true);
        Field built = TaskRunner.class.getDeclaredField("executableFactory");
        built.setAccessible(true);
        // The private fields runner and executableFactory are found by name at runtime, so
        // renaming them breaks this constructor with an exception rather than a compile error.
        TaskFactory factory = spy((TaskFactory) built.get(runner.get(tasks)));
        doAnswer(call -> {
            Task2 task = (Task2) call.callRealMethod();
            // A null from the real factory stays null, so the runner still sees that no task was
            // built.
            return task == null ? null : new Recorded(task);
        }).when(factory).createTask(any());
        tasks.setTaskFactory(factory);
    }

    private final class Recorded implements Task2 {
        private final Task2 task;

        Recorded(Task2 task) {
            this.task = task;
        }

        private void ended(String how) {
            ran.add(task.getClass().getSimpleName() + " " + how);
        }

        @Override
        public void executeTask(TaskScheduler scheduler) {
            ran.add(task.getClass().getSimpleName());
            // The task receives a wrapping scheduler: each method logs one entry and then forwards
            // the same arguments, so the real scheduling still happens. A task that runs and
            // submits a next run therefore leaves two entries, for example
            // "EventQuestionnaireTask" followed by "EventQuestionnaireTask submit".
            task.executeTask(new TaskScheduler() {
                public void submit(Task2 t) { ended("submit"); scheduler.submit(t); }
                public void submit(Task2 t, ScheduleCriteria c) { ended("submit"); scheduler.submit(t, c); }
                public void submitWithRetry(Task2 t, ScheduleCriteria c, boolean retry) { ended("submit"); scheduler.submitWithRetry(t, c, retry); }
                public void cancel(Task2 t) { ended("cancel"); scheduler.cancel(t); }
                public void reschedule(Task2 t) { ended("reschedule"); scheduler.reschedule(t); }
            });
        }

        @Override
        public void stop() {
            // Forwarded without recording anything.
            task.stop();
        }
    }

    /** Fires each job as SchedulerJobService does, and waits until the runner has nothing more due for it. */
    void fireAll() throws InterruptedException {
        for (int job : JOBS) {
            // One latch per job id. Only onFailure counts it down; onSuccess does nothing.
            CountDownLatch finished = new CountDownLatch(1);
            tasks.runAsync(job, new TaskRunner.ResultListener() {
                public void onSuccess(boolean eventuallySucceed) { }
                public void onFailure(boolean eventuallySucceed) { finished.countDown(); }
            });
            // Idles the main looper between waits so that work posted there can complete. After
            // 300 rounds of 100 ms, about 30 s, it moves on to the next job without failing.
            for (int i = 0; i < 300 && !finished.await(100, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The clock reaches every start stored in task_manager.db. */
    static void dueNow() throws Exception {
        // Every stored start becomes one millisecond in the past, so every stored row is due on
        // the next fire whatever delay it was built with.
        CubeDatabaseManager.getInstance().getDataStore().getTaskManagerDatabase().getDao(ScheduleCriteria.class)
                .updateRaw("UPDATE schedule_criteria SET start_timestamp = ?", String.valueOf(System.currentTimeMillis() - 1));
    }
}
