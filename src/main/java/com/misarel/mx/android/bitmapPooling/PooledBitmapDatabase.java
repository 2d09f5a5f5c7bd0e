/*
 * Tracks each bitmap the pool has allocated in a table keyed by the bitmap. Each record holds the
 * byte size, content key, reference count and return number. allocBitmap adds a record,
 * createBitmapRef increments the count and hands out a reference whose release decrements it, and
 * deallocBitmap removes and recycles a bitmap only while nothing leases it. When a count drops to
 * zero, the bitmap gets a fresh return number and the returned callback fires; the LRU queries
 * sort unleased bitmaps by that number.
 */
package com.misarel.mx.android.bitmapPooling;

import android.graphics.Bitmap;
import android.os.Build;

import com.misarel.mx.android.BitmapOps;
import com.misarel.mx.android.BitmapSpecs;
import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.Property;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;

import java.util.ArrayList;
import java.util.LinkedList;

final class PooledBitmapDatabase {

    private final StrictHashtable<Bitmap, Record> primaryTable = new StrictHashtable<>();
    /**
     * Starts at zero and only decreases, so each return gets a number lower than every earlier
     * one.
     */
    private long returnCounter;
    private Action onAllocationChangeCallback;
    private Action1<Bitmap> onBitmapReturnedCallback;

    PooledBitmapDatabase() { }

    public java.util.ArrayList<Bitmap> getBitmapList() {
        return IterableOps.toArrayList(this.primaryTable.__getKeys());
    }

    public java.util.ArrayList<Record> getRecordList() {
        return IterableOps.toArrayList(this.primaryTable.__getValues());
    }

    /**
     * A bitmap counts as leased while its refCount is above zero.
     */
    public java.util.ArrayList<Bitmap> getLeasedBitmapList() {
        return IterableOps.selectFrom(this.primaryTable.__getValues(),
                Record::isOnLease, i -> i.instance);
    }

    public java.util.ArrayList<Bitmap> getUnusedBitmapLruList() {
        return this.__getUnusedBitmapLruList(true, true);
    }

    public java.util.ArrayList<Bitmap> getUnusedContentlessBitmapLruList() {
        return this.__getUnusedBitmapLruList(true, false);
    }

    public java.util.ArrayList<Bitmap> getUnusedContentHoldingBitmapLruList() {
        return this.__getUnusedBitmapLruList(false, true);
    }

    /**
     * Returns a shallow clone, so callers can read the fields without altering the table's record,
     * though the Bitmap inside is the live instance.
     */
    public Record getBitmapRecord(Bitmap instance) {
        this._assertIsCompatibleBitmapRefArg(instance);
        return this.primaryTable.get(instance).clone();
    }

    public void setOnAllocationChangeCallback(Action callback) {
        this.onAllocationChangeCallback = callback;
    }

    public void setOnBitmapReturnedCallback(Action1<Bitmap> callback) {
        this.onBitmapReturnedCallback = callback;
    }

    public Bitmap allocBitmap(BitmapSpecs newInstanceSpecs) {
        Bitmap newInstance = BitmapOps.createBitmap(newInstanceSpecs);
        // The byte count from the specs is stored because getAllocByteCount falls back to it on
        // older platforms.
        this.primaryTable.add(newInstance, new Record(newInstance, newInstanceSpecs.computeByteCount()));

        ActionOps.invokeNullSafe(this.onAllocationChangeCallback);
        return newInstance;
    }

    public long getAllocByteCount(Bitmap instance) {
        // From KitKat on, the platform's own allocation size is used; earlier versions lack that
        // call and use the count stored at allocation.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? instance.getAllocationByteCount()
                : this.primaryTable.get(instance).allocByteCount;
    }

    public void setContentKey(Bitmap instance, String contentKey) {
        this._assertIsCompatibleBitmapRefArg(instance);
        this.primaryTable.get(instance).contentKey = contentKey;
    }

    public void clearContentKey(Bitmap instance) {
        this._assertIsCompatibleBitmapRefArg(instance);
        this.primaryTable.get(instance).contentKey = null;
    }

    public void incrementBitmapRefCount(Bitmap instance) {
        this._assertIsCompatibleBitmapRefArg(instance);
        this.primaryTable.get(instance).refCount += 1;
    }

    public void decrementBitmapRefCount(Bitmap instance) {
        this._assertIsCompatibleBitmapRefArg(instance);
        // Decrementing an unleased bitmap is refused, so refCount never goes below zero.
        if(!this.primaryTable.get(instance).isOnLease())
            throw new InvalidOperationException("!primaryTable.get(instance).isOnLease()");

        this.primaryTable.get(instance).refCount -= 1;

        // Only the drop to zero counts as a return, so a bitmap still held by another reference
        // keeps its previous return number.
        if(this.primaryTable.get(instance).isOnLease())
            return;

        // The counter runs downwards, so older returns keep larger numbers
        this.primaryTable.get(instance).returnNumber = this.returnCounter--;
        // Runs after the return number is assigned, so the callback already sees the bitmap as the
        // most recently returned.
        ActionOps.invokeNullSafe(this.onBitmapReturnedCallback, instance);
    }

    public IPooledBitmapRef createBitmapRef(Bitmap instance) {
        this._assertIsCompatibleBitmapRefArg(instance);
        // Each reference owns one count; for example, two references on one bitmap give refCount
        // 2, and the bitmap is returned only after both are released.
        this.incrementBitmapRefCount(instance);

        final Property<Bitmap> refProperty = Property.newNullable(instance);
        final Property<Action> onRelease = Property.newNullable();
        // The action clears itself after its first run, so calling release twice decrements the
        // count only once.
        onRelease.set(() -> {
            this.decrementBitmapRefCount(instance);
            onRelease.set(null);
        });

        return new IPooledBitmapRef() {
            @Override
            public void release() {
                ActionOps.invokeNullSafe(onRelease.get());
            }

            @Override
            public Bitmap getInstance() {
                if(refProperty.get() == null)
                    throw new InvalidOperationException("Bitmap-reference had already been released.");

                return refProperty.get();
            }
        };
    }

    public void deallocBitmap(Bitmap instance) {
        this._assertIsCompatibleBitmapRefArg(instance);
        // A leased bitmap cannot be removed while any reference holder may still draw from it.
        if(this.primaryTable.get(instance).isOnLease())
            throw new InvalidOperationException("primaryTable.get(instance).isOnLease()");

        this.primaryTable.remove(instance);
        // The record is removed before recycling, so no list query can hand out the recycled
        // bitmap.
        instance.recycle();
        ActionOps.invokeNullSafe(this.onAllocationChangeCallback);
    }

    private java.util.ArrayList<Bitmap> __getUnusedBitmapLruList(boolean includeContentless, boolean includeContentHolding) {
        java.util.LinkedList<PooledBitmapDatabase.Record> list = new java.util.LinkedList<>();
        for(PooledBitmapDatabase.Record record : this.primaryTable.__getValues()){
            // Leased records are always skipped; records with a null content key are skipped when
            // contentless ones are excluded, and keyed ones when content-holding ones are
            // excluded.
            if(record.isOnLease() || !includeContentless && record.contentKey == null)
                continue;
            if(!includeContentHolding && record.contentKey != null)
                continue;
            list.addLast(record);
        }

        // Least recently returned first
        CollectionOps.sort(list, (l, r) -> Long.compare(
                r.returnNumber == null ? Long.MAX_VALUE : r.returnNumber,
                l.returnNumber == null ? Long.MAX_VALUE : l.returnNumber));
        // The sort above orders records by descending return number and treats a missing number as
        // Long.MAX_VALUE, so bitmaps never returned come first; for example, numbers null, -2, 0
        // and -1 come out as null, 0, -1, -2.
        return IterableOps.toArrayList(list, i -> i.instance);
    }

    /**
     * Rejects only null, recycled or immutable bitmaps; it does not itself check that the bitmap
     * is in the table.
     */
    private void _assertIsCompatibleBitmapRefArg(Bitmap instance) {
        if(instance == null)
            throw new NullArgumentException("instance");
        if(instance.isRecycled())
            throw new IllegalArgumentException("instance.isRecycled()");
        if(!instance.isMutable())
            throw new IllegalArgumentException("!instance.isMutable()");
    }

    public static final class Record implements Cloneable {
        public Bitmap instance;
        /**
         * The size computed from the specs at allocation, read by getAllocByteCount before KitKat.
         */
        public int allocByteCount;
        public String contentKey;
        public int refCount;
        /**
         * Null until the first return; it is boxed so that a bitmap never returned can be told
         * apart from return number zero.
         */
        public Long returnNumber;

        public Record() { }

        public Record(Bitmap instance, int allocByteCount) {
            this.instance = instance;
            this.allocByteCount = allocByteCount;
        }

        @Override
        public Record clone() {
            try {
                return (Record)super.clone();
            }
            catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        public boolean isOnLease() {
            return this.refCount > 0;
        }
    }
}
