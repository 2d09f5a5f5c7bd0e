package com.misarel.mx.android.bitmapPooling;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.android.BitmapOps;
import com.misarel.mx.android.BitmapSpecs;
import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.DisplayName;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.LazyInit;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.LongOps;
import com.misarel.mx.java.MemoryUnit;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.UnexpectedScenarioException;
import com.misarel.mx.java.fp;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Leases bitmaps through refs and reuses unused bitmaps before allocating new ones.
 * Content-holding bitmaps keep a content key, so a later request with the same key and specs gets
 * them back without decoding again.
 */
public final class BitmapPool
        implements
        IBitmapPool
{
    /**
     * Shared pool with a 20 MB content-cache floor and a 0.75 utilization minimum. Both public
     * fields start out pointing at this same object.
     */
    private static BitmapPool defaultSharedInstance = new BitmapPool();
    public static BitmapPool __DefaultSharedInstance = defaultSharedInstance;
    public static IBitmapPool DefaultSharedInstance = defaultSharedInstance;

    static {
        defaultSharedInstance.setMinAllowedContentCacheSize(MemoryUnit.MEGABYTE, 20.0);
        defaultSharedInstance.setMinPerBitmapAllocMemUtilizationFrac(0.75f);
    }

    private final PooledBitmapDatabase instanceDatabase;
    private final LazyInit<Long> totalAllocMemoryInBytes;
    @Nullable
    private Long minAllowedContentCacheSizeInBytes;
    @Nullable
    private Float minPerBitmapAllocMemUtilizationFrac;
    public final DisplayName DisplayName = new DisplayName()
        .setValue(ClassOps.composeDisplayNameWithInstanceNumberFor(BitmapPool.class));
    public final Logger _Log = Logger
        .newDefaultInstance()
        .setPolicy(LogPolicy.ALLOW_ALL)
        .setTagGetterFunc(DisplayName::toString);

    public BitmapPool() {
        this.instanceDatabase = new PooledBitmapDatabase();

        // The total allocated byte count is summed lazily over all pooled bitmaps. It stays cached
        // until the database reports an allocation change, which resets it through the callback
        // below.
        LazyInit<Long> totalAllocMemoryInBytes = LazyInit.newInstanceWithInitFunc(()->
            LongOps.sumFrom(instanceDatabase.getBitmapList(), instanceDatabase::getAllocByteCount));
        this.totalAllocMemoryInBytes = totalAllocMemoryInBytes;

        this.instanceDatabase.setOnAllocationChangeCallback(totalAllocMemoryInBytes::reset);

        // Logging only. It reports whether the returned bitmap still carries a content key.
        this.instanceDatabase.setOnBitmapReturnedCallback((bitmap)->{
            BitmapSpecs specs = BitmapOps.getSpecsFrom(bitmap);
            PooledBitmapDatabase.Record record = this.instanceDatabase.getBitmapRecord(bitmap);

            if (record.contentKey != null) {
                _Log.i("Retrieved content-instance with format: " + specs + " (content-identifier: \"" + record.contentKey + "\")");
            }
            else {
                _Log.i("Retrieved content-less instance with format: " + specs);
            }
        });
    }

    /**
     * While allocating a new bitmap would keep the total at or under this floor, content-holding
     * bitmaps are not reused. Null disables the floor. For example, with a 20 MB floor and 15 MB
     * allocated, a 4 MB request allocates fresh (19 MB), while a 6 MB request may reuse a content
     * bitmap (21 MB).
     */
    public void setMinAllowedContentCacheSizeInBytes(long arg) {
        minAllowedContentCacheSizeInBytes = arg;
    }

    /**
     * The long cast truncates any fractional byte count toward zero.
     */
    public void setMinAllowedContentCacheSize(MemoryUnit unit, double amount) {
        setMinAllowedContentCacheSizeInBytes((long) unit.convertAmountTo(MemoryUnit.BYTE, amount));
    }

    /**
     * The fraction is requested bytes divided by the reused bitmap's bytes. At 0.75, a 3 MB
     * request may reuse a 4 MB bitmap (0.75) but not a 5 MB one (0.6). Out-of-range values only
     * log a warning and are not rejected.
     */
    public void setMinPerBitmapAllocMemUtilizationFrac(float arg) {
        if (arg < 0.0f) {
            _Log.w("arg < 0f; auto-clamped to range [0..1].");
        }
        else if (arg > 1.0f) {
            _Log.w("arg > 1f; auto-clamped to range [0..1].");
        }

        this.minPerBitmapAllocMemUtilizationFrac = fp.clamp01(arg);
    }

    /**
     * Frees only unused bitmaps. Leased ones stay, so the total can remain above the limit once
     * the candidates run out.
     */
    public void deallocExcess(long maxRetainedByteCount) {
        long currentTotalAllocByteCount = totalAllocMemoryInBytes.get();

        if (currentTotalAllocByteCount <= maxRetainedByteCount) {
            return;
        }

        // This will result in an ordered list of bitmaps from least-recently-used to most-recently-used.
        ArrayList<Bitmap> unusedBitmapList = instanceDatabase.getUnusedBitmapLruList();

        // The higher the score, the sooner the associated instance gets deallocated.
        LinkedList<ScoredBitmapInfo> scoredDeallocCandidates = new LinkedList<>();

        // Compile dealloc candidate list with assigned scores based on [factor1: bitmap size, factor2: position in the LRU list].
        for (int i = 0; i < unusedBitmapList.size(); i++) {
            Bitmap e = unusedBitmapList.get(i);

            // Score = bytes × (LRU position + 1), plus 1 when content-less. Larger and more
            // recently used bitmaps score higher. For example, 4 MB at position 0 scores about 4
            // MB, while 1 MB at position 9 scores about 10 MB. The +1 only breaks ties, so a
            // content-holding bitmap outlives an equal content-less one.
            long a = instanceDatabase.getAllocByteCount(e);
            long b = i + 1;
            long c = (instanceDatabase.getBitmapRecord(e).contentKey != null) ? 0 : 1;
            long score = (a * b) + c;
            scoredDeallocCandidates.addLast(new ScoredBitmapInfo(e, score));
        }

        // Sort dealloc candidates based on their assigned scores.
        CollectionOps.sort(scoredDeallocCandidates, (instance0, instance1) ->
            Long.compare(instance0.assignedScore, instance1.assignedScore));

        // The list is sorted ascending, so removeLast takes the highest score. The running total
        // is kept locally instead of rereading the lazy total after each dealloc.
        while ((currentTotalAllocByteCount > maxRetainedByteCount) && (!scoredDeallocCandidates.isEmpty())) {
            Bitmap instance = scoredDeallocCandidates.removeLast().instance;
            currentTotalAllocByteCount -= instanceDatabase.getAllocByteCount(instance);
            instanceDatabase.deallocBitmap(instance);
        }
    }

    /**
     * The byte limit is rounded to the nearest byte, unlike the truncation in
     * setMinAllowedContentCacheSize.
     */
    public void deallocExcess(MemoryUnit maxRetainedSizeUnit, double maxRetainedSizeAmount) {
        double maxRetainedByteCount = maxRetainedSizeUnit.convertAmountTo(MemoryUnit.BYTE, maxRetainedSizeAmount);
        deallocExcess(Math.round(maxRetainedByteCount));
    }

    @Override
    public IPooledBitmapRef acquireInstance(int width, int height, Bitmap.Config config) {
        BitmapSpecs newSpecs = new BitmapSpecs(width, height, config);
        return acquireUnusedOrNewInstance(newSpecs, null);
    }

    @Override
    public IPooledBitmapRef acquireInstance(int width, int height, Bitmap.Config config, @NonNull PooledBitmapContentOptions contentOptions) {
        if (config == null) {
            throw new NullArgumentException("config");
        }

        if (contentOptions == null) {
            throw new NullArgumentException("contentOptions");
        }

        BitmapSpecs newSpecs = new BitmapSpecs(width, height, config);

        // Searches every record rather than only the unused lists. A match is handed back without
        // erasing or decoding it.
        Bitmap pooledBitmap = IterableOps.findFirstNullableFrom
        (
            instanceDatabase.getRecordList(), (record)->
                ObjectOps.genericEquals(record.contentKey, contentOptions.ContentIdentifier) &&
                BitmapOps.matchesSpecs(record.instance, newSpecs),

            (record)-> record.instance
        );

        if (pooledBitmap != null) {
            _Log.i("Recycled an existing content-instance for identifier: \"" + contentOptions.ContentIdentifier + "\"");
            return instanceDatabase.createBitmapRef(pooledBitmap);
        }

        return acquireUnusedOrNewInstance(newSpecs, contentOptions);
    }

    public ArrayList<PooledBitmapMetadata> compilePooledInstanceMetadata() {
        return IterableOps.convert(
            instanceDatabase.getRecordList(),
            e-> new PooledBitmapMetadata(e.instance, e.refCount, e.contentKey));
    }

    /**
     * Utilized bytes count only leased bitmaps, while allocated bytes cover every pooled bitmap.
     */
    public BitmapPoolMetadata compileMetadata() {
        long totalUtilizedMemoryInBytes = LongOps.sumFrom
        (
            instanceDatabase.getLeasedBitmapList(), (bitmap)->
                (long) BitmapOps.computeUtilizedByteCount(bitmap)
        );

        return new BitmapPoolMetadata
        (
            totalAllocMemoryInBytes.get(),
            totalUtilizedMemoryInBytes,
            compilePooledInstanceMetadata()
        );
    }

    // This handles cases where the new bitmap that needs to be leased
    // *allocates different amount of memory than the reused bitmap.* This can
    // happen when the new bitmap:
    //      * Has a different format from the reused bitmap.
    //      * Is larger than the reused bitmap.

    private IPooledBitmapRef prepareNewPooledBitmapRef(@Nullable Bitmap subject, BitmapSpecs newSpecs, @Nullable PooledBitmapContentOptions newContentOptions) {
        if (subject == null) {
            // No reusable instances found, then create new:
            subject = instanceDatabase.allocBitmap(newSpecs);
            _Log.i("Instantiated new instance with format: " + newSpecs + " " +
                "(utilization: " + BitmapOps.computeAllocatedMemoryUtilization(subject).toString(2) + ") " +
                "(content identifier: " + ((newContentOptions != null) ? ("\"" + newContentOptions.ContentIdentifier + "\"") : "N/A") + ")");
        }
        else {
            if (BitmapOps.matchesSpecs(subject, newSpecs)) {
                // Erased so the new lease never sees pixels left from previous content.
                subject.eraseColor(Color.TRANSPARENT);
                _Log.i("Reused existing instance with format: " + newSpecs + " " +
                    "(utilization: " + BitmapOps.computeAllocatedMemoryUtilization(subject).toString(2) + ") " +
                    "(content identifier: " + ((newContentOptions != null) ? ("\"" + newContentOptions.ContentIdentifier + "\"") : "N/A") + ")");
            }
            else {
                BitmapSpecs oldSpecs = BitmapOps.getSpecsFrom(subject);
                // Candidates already allocate at least the requested bytes, so the reconfigure
                // stays within the existing allocation.
                BitmapOps.reconfigure(subject, newSpecs);
                subject.eraseColor(Color.TRANSPARENT);
                // TODO: Hmm, I should maybe make a "similarity" algorithm for bitmaps
                //  and only log that repurposing occurred past a similarity threshold...
                _Log.i("Re-purposed existing instance into format: " + newSpecs + " " +
                    "(utilization: " + BitmapOps.computeAllocatedMemoryUtilization(subject).toString(2) + ") " +
                    "(original format: " + oldSpecs + ") " +
                    "(content identifier: " + ((newContentOptions != null) ? ("\"" + newContentOptions.ContentIdentifier + "\"") : "N/A") + ")");
            }
        }

        if (newContentOptions != null) {
            instanceDatabase.clearContentKey(subject);

            // The initializer is invoked twice: first with inJustDecodeBounds set, then to decode
            // into this bitmap. It must honor the options it receives and return the decoded
            // bitmap.
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

            // First just decode the dimensions:
            decodeOptions.inJustDecodeBounds = true;

            // This should just decode dimensions:
            newContentOptions.ContentInitializer.invoke(decodeOptions);

            // Dimensions should be decoded, we no longer need
            // this to be set to true.
            decodeOptions.inJustDecodeBounds = false;

            decodeOptions.inMutable = true;
            // With inBitmap the decoder writes into the pooled bitmap. That requires a mutable
            // target, and with sample size 1 the decoded image must fit its allocation.
            decodeOptions.inBitmap = subject;
            decodeOptions.inScaled = false;

            // TODO: We might be able to support different sample-size formats later, but for
            //  now, we'll assume these things are always going to have 1:1 sampling.
            decodeOptions.inSampleSize = 1;

            // We're probably going to be copying the existing Bitmap's format
            // since there might be specific requirements that need to be
            // fulfilled, this is basically a semi-legacy option. However, due
            // to simplification reasons, we're going to go with this for now.
            decodeOptions.inPreferredConfig = subject.getConfig();

            // TODO: Revise this so that I can verify _decodedBitmap == newBitmap without
            //  crashing.
            Bitmap _decodedBitmap = newContentOptions.ContentInitializer.invoke(decodeOptions);

            // If the decoder produced a separate bitmap instead of reusing inBitmap, this is
            // treated as an error.
            if (_decodedBitmap != subject) {
                throw new UnexpectedScenarioException("_decodedBitmap != newBitmap");
            }
            instanceDatabase.setContentKey(subject, newContentOptions.ContentIdentifier);
            return instanceDatabase.createBitmapRef(subject);
        }
        else {
            // Content-less leases drop any old key, so this bitmap is no longer found by its
            // former content identifier.
            instanceDatabase.clearContentKey(subject);
            return instanceDatabase.createBitmapRef(subject);
        }
    }

    // Note: This particularly assumes that the new bitmap-spec isn't already
    // logged anywhere in this recycle bin. If this is not some place where the
    // bitmap-spec will be overlapping, then it's possible for there to be
    // duplicate-formatted versions of instances. This might not be a noted
    // issue, but if it might be of interest to other developers, it will
    // have to be documented.
    private IPooledBitmapRef acquireUnusedOrNewInstance(BitmapSpecs newSpecs, @Nullable PooledBitmapContentOptions newContentOptions) {
        // Content-less bitmaps are tried first, then content-holding ones subject to the cache
        // floor, and a new bitmap is allocated only as the last resort.
        long newBitmapAllocByteCount = newSpecs.computeByteCount();

        // TODO: Implement more balanced and efficient reuse algorithms that focus on both
        //  lean and speed. This is very important for maximum performance.
        //  * One way to improve performance is to actually have different "recycle bins" that
        //    correlate to different formats:
        //      * Bitmap arrangement (any col/row counts of tiles).
        //      * The in-memory format (argb8, rgb565, etc.).
        //    Having these formats be classified into categories will not only potentially avoid
        //    re-configure() calls which can end up costing more than just allocating new bitmaps
        //    but will also make things more efficient for search-operations to find potentially
        //    similar bitmaps.

        // PHASE 1: Attempt to find an available instance that is content-less.
        ArrayList<Bitmap> contentlessInstanceList = instanceDatabase.getUnusedContentlessBitmapLruList();
        ArrayList<ScoredBitmapInfo> contentlessInstanceCandidates = new ArrayList<>();

        for (Bitmap e : contentlessInstanceList) {
            long recycledBitmapByteCount = instanceDatabase.getAllocByteCount(e);

            // No point in reusing bitmap instances that allocate less memory
            // than what the new bitmap instance will allocate:
            if (recycledBitmapByteCount < newBitmapAllocByteCount) {
                continue;
            }

            // User has configured us to ignore reuse for bitmap instances
            // that are allocating too much for the requested bitmap:
            if ((minPerBitmapAllocMemUtilizationFrac != null) &&
                (minPerBitmapAllocMemUtilizationFrac > ((double) newBitmapAllocByteCount / (double) recycledBitmapByteCount)))
            {
                continue;
            }
            // The score is requested minus recycled bytes, so it is zero or negative for every
            // candidate that passed the filters.
            contentlessInstanceCandidates.add(new ScoredBitmapInfo(e, newBitmapAllocByteCount - recycledBitmapByteCount));
        }

        // Reuse the best-fitting content-less instance, if any is large enough
        // to fulfill the requested bitmap:
        if (!contentlessInstanceCandidates.isEmpty()) {
            CollectionOps.sort(contentlessInstanceCandidates, (instance0, instance1) ->
                Long.compare(instance1.assignedScore, instance0.assignedScore));
            return prepareNewPooledBitmapRef(contentlessInstanceCandidates.get(0).instance, newSpecs, newContentOptions);
        }

        // PHASE 2: If there is no minimum content-cache size, or allocating the
        //  new bitmap would grow the allocated memory beyond it, attempt to
        //  reuse an available instance that is content-holding:
        if ((minAllowedContentCacheSizeInBytes == null) ||
            ((totalAllocMemoryInBytes.get() + newBitmapAllocByteCount) > minAllowedContentCacheSizeInBytes))
        {
            ArrayList<Bitmap> contentHoldingInstanceList = instanceDatabase.getUnusedContentHoldingBitmapLruList();
            ArrayList<ScoredBitmapInfo> contentHoldingInstanceCandidates = new ArrayList<>();

            for (Bitmap e : contentHoldingInstanceList) {
                long recycledBitmapByteCount = instanceDatabase.getAllocByteCount(e);

                // No point in reusing bitmap instances that allocate less memory
                // than what the new bitmap instance will allocate:
                if (recycledBitmapByteCount < newBitmapAllocByteCount) {
                    continue;
                }

                // User has configured us to ignore reuse for bitmap instances
                // that are allocating too much for the requested bitmap:
                if ((minPerBitmapAllocMemUtilizationFrac != null) &&
                    (minPerBitmapAllocMemUtilizationFrac > ((double) newBitmapAllocByteCount / (double) recycledBitmapByteCount)))
                {
                    continue;
                }
                contentHoldingInstanceCandidates.add(new ScoredBitmapInfo(e, newBitmapAllocByteCount - recycledBitmapByteCount));
            }

            // Reuse the best-fitting content-holding instance, if any is large
            // enough to fulfill the requested bitmap:
            if (!contentHoldingInstanceCandidates.isEmpty()) {
                CollectionOps.sort(contentHoldingInstanceCandidates, (instance0, instance1) ->
                    Long.compare(instance1.assignedScore, instance0.assignedScore));
                return prepareNewPooledBitmapRef(contentHoldingInstanceCandidates.get(0).instance, newSpecs, newContentOptions);
            }
        }

        // PHASE 3: Allocate a new bitmap instance.
        return prepareNewPooledBitmapRef(null, newSpecs, newContentOptions);
    }

    // This is just a helper class that should be used in conjunction with
    // existing collections to perform certain operations that can't be
    // built-in to collections in another way.
    private static final class ScoredBitmapInfo {
        public Bitmap instance;
        public Long assignedScore;

        /**
         * This constructor leaves assignedScore null. Sorting such entries with Long.compare would
         * throw on unboxing.
         */
        public ScoredBitmapInfo(Bitmap instance) {
            this.instance = instance;
        }

        public ScoredBitmapInfo(Bitmap instance, long assignedScore) {
            this.instance = instance;
            this.assignedScore = assignedScore;
        }

        // Fluent method
        public ScoredBitmapInfo setAssignedScore(long value) {
            assignedScore = value;
            return this;
        }
    }
}
