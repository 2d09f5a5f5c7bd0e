/*
 * Runs one collection pass for each trigger event. A pass picks a device snapshot parser, asks the
 * action factory for a task matching the event priority and the SIM of the after state, then polls
 * that task for volume buckets. Part of the buckets goes through a filter chain before the result
 * is handed to the callback. The lock is static, so passes from every instance of this handler are
 * serialized. A missing parser, a missing action or a thrown exception is reported through onError
 * rather than propagated, and the optional done callback runs after each pass whatever its
 * outcome.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggerData;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggersCallback;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.factory.ActionFactory;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.FilterChainBuilder;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.VolumeFilter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.ParserSelector;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotParser;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.d.SnapshotStore;
import com.v3d.equalcore.internal.provider.impl.applications.volume.action.actions.BaseActionTask;
import com.v3d.equalcore.internal.provider.status.ScreenKpiProvider;
import com.v3d.equalcore.internal.provider.status.sim.trigger.ThrowingSupplier;
import com.v3d.equalcore.internal.provider.status.sim.trigger.TriggerHandler;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 *
 *   do update of application information
 *
 */

class ApplicationVolumeActionHandler extends TriggerHandler
{

    /**
     *  monitor operation (avoid concurrent access)
     */
    @NonNull
    private final static Object lock = new Object();

    /**
     *  current context
     */
    @NonNull
    private final Context context;

    /**
     *  parser factory
     */
    @NonNull
    private final ParserSelector deviceParserProvider;

    /**
     * action factory
     */
    @NonNull
    private final ActionFactory actionFactory;

    /**
     * filter chain builder
     */
    @NonNull
    private final FilterChainBuilder bucketMerger;

    /**
     * status of option data sim
     */
    private final boolean dataSimEnabled;

    /**
     * callback notified of event
     */
    @NonNull
    private final ApplicationVolumeCallback callback;

    /**
     * snapshot store
     */
    @NonNull
    private final SnapshotStore statsStore;

    /**
     *  bucket extractor
     */
    @NonNull
    private final BucketExtractor bucketExtractor;

    /**
     *  constructor
     * @param looper : looper param
     * @param context : context
     * @param statsStore : snapshot store
     * @param dataSimEnabled : enable data sim
     * @param callback : callback
     */
    ApplicationVolumeActionHandler(@NonNull final Looper looper, @NonNull final Context context, @NonNull final SnapshotStore statsStore, final boolean dataSimEnabled, @NonNull final ApplicationVolumeCallback callback) {
        // The parser selector, action factory, filter builder and bucket extractor are owned by
        // this handler; only the snapshot store and the callback come from the caller.
        super(looper);
        this.context = context;
        actionFactory = new ActionFactory();
        deviceParserProvider = new ParserSelector(context);
        bucketMerger = new FilterChainBuilder();
        this.dataSimEnabled = dataSimEnabled;
        this.callback = callback;
        this.statsStore = statsStore;
        bucketExtractor = new BucketExtractor();
    }

    @Override
    protected void dispatch(final int priority, @NonNull final TriggerData before,@NonNull final TriggerData after, @Nullable final TriggersCallback.OnDoneCallback doneCallback) {
        synchronized (lock) {
            EQLog.v(ApplicationVolumeProvider.TAG, "perform a new action "+ priority +" with params " + before +" / " + after);
            final ThrowingSupplier<ArrayList<ApplicationVolumeInput>> poll;
            // A new parser is created for every pass; null means this device has no supported
            // parser and ends the pass with an error.
            final SnapshotParser parser = deviceParserProvider.createParser();
            if (parser != null)
            {
                // The task is chosen from the priority and from the after state only: its
                // subscription id, subscriber id and default-data flag. The before state is used
                // only when the filters are built.
                poll = actionFactory.createAction(
                        priority,
                        context,
                        parser,
                        statsStore,
                        after.getSimIdentifier().getSubscriptionId(),
                        after.getSubscriberId(),
                        after.isDefaultDataSim()
                );
                if (poll != null)
                {
                    try
                    {
                        // get() may throw, and any exception from here up to the snapshot save
                        // goes to onError, in which case this pass saves no snapshot.
                        final ArrayList<ApplicationVolumeInput> buckets = poll.get();
                        // The filter list depends on both trigger states, the current screen
                        // state, the parser's parsing method and the data-SIM option, so the same
                        // buckets can be filtered differently on each pass.
                        final ArrayList<VolumeFilter> filters = bucketMerger.buildFilters(before,after, ScreenKpiProvider.isScreenOn(context), parser.getParsingMethod(), dataSimEnabled);
                        // The extractor splits the buckets into a pair; the first part is kept
                        // untouched and only the second part is filtered.
                        final Pair<ArrayList<ApplicationVolumeInput>,ArrayList<ApplicationVolumeInput>> extracted = bucketExtractor.extract(buckets);
                        ArrayList<ApplicationVolumeInput> processedBucketList = extracted.second;
                        // Each filter receives the previous filter's output, so the order returned
                        // by buildFilters matters.
                        for(final VolumeFilter filter : filters)
                        {
                            processedBucketList = filter.filter(processedBucketList);
                        }
                        // The copy exists because the anonymous subclass below can only capture an
                        // effectively final variable, and processedBucketList is reassigned in the
                        // loop.
                        final ArrayList<ApplicationVolumeInput> processedBucketListCopy = processedBucketList;
                        // The unfiltered first part comes before the filtered part in the combined
                        // result.
                        final ArrayList<ApplicationVolumeInput> result = new ArrayList<ApplicationVolumeInput>(){{
                            addAll(extracted.first);
                            addAll(processedBucketListCopy);
                        }};
                        // The snapshot is saved only when the callback reports that the inputs
                        // were stored and the task is a BaseActionTask, so after a failed insert
                        // this pass saves nothing.
                        if (callback.onNewDataCollected(result) &&
                                poll instanceof BaseActionTask)
                        {
                            ((BaseActionTask)poll).saveSnapshot();
                        }
                    }
                    catch (final Exception error)
                    {
                        callback.onError(error,error.getMessage());
                    }
                }
                else
                {
                    callback.onError(null,"No action found to perform");
                }
            }
            else
            {
                callback.onError(null,"No parser available for this device");
            }
            // Reached on every outcome: success, caught exception, no action or no parser. Waiters
            // such as dispatchPriority500 depend on this.
            if (doneCallback != null)
            {
                doneCallback.done();
            }
        }
    }

    /**
     * posts the trigger data and waits until it has been processed.
     */
    void dispatchPriority500(@NonNull final TriggerData triggerData) {
        EQLog.d(ApplicationVolumeProvider.TAG,"update value sync");
        // A count of one, taken down by the done callback at the end of dispatch.
        final CountDownLatch latch = new CountDownLatch(1);
        // The latch's countDown is passed as the done callback for this trigger data.
        postTrigger(triggerData, latch::countDown);
        try
        {
            // Blocks the calling thread until that pass ends. An interrupt is swallowed and ends
            // the wait early, so the method can return before the pass has finished.
            latch.await();
        }
        catch (InterruptedException ignore)
        {}
    }

}
