/*
 * Records execution timings in seconds into two bounded float buffers: a newest-first history and
 * a list of the largest timings in descending order. Timings arrive through doRecordedInvocation,
 * which measures a delegate with ExecutionTimer, or through processNewTiming. Every change to a
 * buffer or a capacity ends in validateRecordsAndTrimToCapacities, which sorts the high list and
 * cuts both buffers to their capacities. The public fields expose read-only views of the two
 * buffers.
 */
package com.misarel.mx.java.debugUtil;

import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.DequeOps;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.ListOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.elements.primitive.Func2;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.interfaces.IReadableList;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

@SuppressWarnings("ALL")
public class ExecutionTimeData
{
    public static final int DEFAULT_CHRONOLOGICAL_RECORD_CAPACITY = 100;
    public static final int DEFAULT_ALL_TIME_HIGH_RECORD_CAPACITY = 10;

    /**
     * Index 0 holds the newest timing, since new timings are inserted with addFirst.
     */
    private final LinkedList<Float> chronologicalRecordBuffer = new LinkedList<>();
    /**
     * After each validation pass this holds the largest timings in descending order, so cutting
     * from the end keeps the top values.
     */
    private final ArrayList<Float> allTimeHighRecordBuffer = new ArrayList<>();


    /**
     * Adapter that lets the Func overload pass timings to processNewTiming as a callback; the
     * Double is unboxed to the double parameter.
     */
    private final Action1<Double> measuredFuncDelegateExecutionTimeHandler = new Action1<Double>()
    {
        @Override
        public void invoke( final Double arg )
        {
            ExecutionTimeData.this.processNewTiming( arg );
        }
    };

    public final IReadableList<Float> ChronologicalRecordBuffer = ListOps.asReadonly( this.chronologicalRecordBuffer );
    public final IReadableList<Float> AllTimeHighRecordBuffer = ListOps.asReadonly( this.allTimeHighRecordBuffer );

    public final void doRecordedInvocation( final Action delegate )
    {
        this.processNewTiming( ( ExecutionTimer.measureIn( TimeUnit.SECONDS, delegate ) ) );
    }

    public final <T> T doRecordedInvocation( final Func<T> delegate )
    {
        // The Func overload goes through a callback so it can return the delegate's result and
        // still record the timing; if the delegate throws, no timing is recorded.
        return ExecutionTimer.measureIn( TimeUnit.SECONDS, delegate, this.measuredFuncDelegateExecutionTimeHandler );
    }

    private int chronologicalRecordCapacity = DEFAULT_CHRONOLOGICAL_RECORD_CAPACITY;
    private int allTimeHighRecordCapacity = DEFAULT_ALL_TIME_HIGH_RECORD_CAPACITY;

    public final ExecutionTimeData setChronologicalRecordCapacity( final int arg )
    {
        // Zero is accepted, and negative values are rejected before any state changes.
        if( arg < 0 )
        {
            throw new ArgumentOutOfBoundsException( "arg < 0" );
        }

        this.chronologicalRecordCapacity = arg;
        // Trims immediately, so a lowered capacity takes effect without waiting for the next
        // timing.
        this.validateRecordsAndTrimToCapacities();
        return this;
    }

    public final ExecutionTimeData setAllTimeHighRecordCapacity( final int arg )
    {
        if( arg < 0 )
        {
            throw new ArgumentOutOfBoundsException( "arg < 0" );
        }

        this.allTimeHighRecordCapacity = arg;
        this.validateRecordsAndTrimToCapacities();
        return this;
    }

    public final ExecutionTimeData clearAllBufferData()
    {
        this.chronologicalRecordBuffer.clear();
        this.allTimeHighRecordBuffer.clear();
        return this;
    }

    public final ExecutionTimeData replaceChronologicalRecordBufferData( final Iterable<Float> newValues )
    {
        // Both checks run before clear(), so rejected input leaves the existing records in place.
        Objects.requireNonNull( newValues, "newValues" );
        IterableOps.__assertNonNullElements( newValues );

        this.chronologicalRecordBuffer.clear();
        // The first supplied value becomes the head, so callers should pass values newest first to
        // match addFirst ordering.
        CollectionOps.addAllTo( this.chronologicalRecordBuffer, newValues );
        this.validateRecordsAndTrimToCapacities();
        return this;
    }

    public final ExecutionTimeData replaceAllTimeHighRecordBufferData( final Iterable<Float> newValues )
    {
        Objects.requireNonNull( newValues, "newValues" );
        IterableOps.__assertNonNullElements( newValues );

        this.allTimeHighRecordBuffer.clear();
        // Supplied values may come in any order; the validation pass sorts them in descending
        // order before trimming.
        CollectionOps.addAllTo( this.allTimeHighRecordBuffer, newValues );
        this.validateRecordsAndTrimToCapacities();
        return this;
    }

    protected void processNewTiming( final double arg )
    {
        // Narrowed to float for storage, so a timing keeps only about seven significant digits.
        float castArg = (float) arg;

        this.chronologicalRecordBuffer.addFirst( castArg );

        // Appended unsorted. With capacity 10 and a smallest stored value of 0.5, a new 0.2 sorts
        // to index 10 and is trimmed away.
        this.allTimeHighRecordBuffer.add( castArg );

        this.validateRecordsAndTrimToCapacities();
    }

    @PendingTests
    private void validateRecordsAndTrimToCapacities()
    {
        // Comparing b against a reverses natural order, giving largest-first sorting.
        final Func2<Float, Float, Integer> comparator = new Func2<Float, Float, Integer>()
        {
            @Override
            public Integer invoke( Float a, Float b )
            {
                return b.compareTo( a );
            }
        };

        // Sorting must come before the trim so that the trim removes the smallest timings rather
        // than the latest arrivals.
        CollectionOps.sort( this.allTimeHighRecordBuffer, comparator );
        DequeOps.trimFromEndToLength( this.chronologicalRecordBuffer, this.chronologicalRecordCapacity );
        ListOps.trimFromEndToLength( this.allTimeHighRecordBuffer, this.allTimeHighRecordCapacity );
    }
}
