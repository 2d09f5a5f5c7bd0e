/*
 * Counts occurrences per item in a Hashtable where an absent item reads as zero. The pre and post
 * variants follow ++ and -- semantics: pre returns the new count, post the old one. A static
 * instance keyed by Class is available to any caller.
 */
package com.misarel.mx.java.miscUtil;

import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.exceptions.FailsafeException;

import java.util.ArrayList;
import java.util.Hashtable;

public final class OccurrenceCounter<TItem>
{
    public static final OccurrenceCounter<Class> SharedClassInstanceCounter=new OccurrenceCounter<>();

    private final Hashtable<TItem,Integer> itemVsCountTable;

    public OccurrenceCounter()
    {
        this.itemVsCountTable=new Hashtable<>();
    }

    public int getKeyCount() {return this.itemVsCountTable.size();}
    public ArrayList<TItem> getKeyList() {return IterableOps.toArrayList(this.itemVsCountTable.keySet());}

    /**
     * @deprecated Use getKeyList instead.
     **/
    public @Deprecated Iterable<TItem> getEncounteredValues() {return getKeyList();}

    /**
     * Absent items give 0 without being stored; a null item makes Hashtable throw
     * NullPointerException.
     */
    public int getCount(TItem item) {return this.itemVsCountTable.containsKey(item)? this.itemVsCountTable.get(item):0;}
    public void incrementCount(TItem item) {this.itemVsCountTable.put(item,this.getCount(item)+1);}

    public void decrementCount(TItem item)
    {
        int count=this.getCount(item);
        // Only an already negative count is rejected, so decrementing from 0 stores -1 and the
        // next decrement throws.
        if(count<0) {throw new FailsafeException();}
        this.itemVsCountTable.put(item,count-1);
    }

    public int preIncrementCount(TItem item)
    {
        int count=this.getCount(item);

        count++;
        this.itemVsCountTable.put(item,count);

        return count;
    }

    public int preDecrementCount(TItem item)
    {
        int count=this.getCount(item);
        if(count<0) {throw new FailsafeException();}

        count--;
        this.itemVsCountTable.put(item,count);

        return count;
    }

    public int postIncrementCount(TItem item)
    {
        int count=this.getCount(item);

        count++;
        this.itemVsCountTable.put(item,count);

        // Returns the count before the increment: a stored 2 becomes 3 and 2 is returned.
        return count-1;
    }

    public int postDecrementCount(TItem item)
    {
        int count=this.getCount(item);
        if(count<0) {throw new FailsafeException();}

        count--;
        this.itemVsCountTable.put(item,count);

        // Returns the count before the decrement: a stored 1 becomes 0 and 1 is returned.
        return count+1;
    }

    public void clearAll() {this.itemVsCountTable.clear();}
}
