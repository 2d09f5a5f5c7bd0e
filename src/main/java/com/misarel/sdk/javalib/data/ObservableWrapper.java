/*
 * Holds one piece of data with a validity flag and the time it was last set, and acts as the
 * Observable that JavaObserver subscribes to. setData marks the wrapper valid, stamps the time and
 * sets the changed flag, but it does not notify; the caller must call notifyObservers. invalidate
 * clears validity without touching the data or the time.
 */
package com.misarel.sdk.javalib.data;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Observable;

public class ObservableWrapper<T> extends Observable implements DeepCloneable<ObservableWrapper<T>>, Serializable {

    public ObservableWrapper(T data) {
        this.data = data;
    }

    @Override
    public Boolean isCloned() {
        return cloned;
    }

    @Override
    public ObservableWrapper<T> deepClone() {
        // The copy comes from DeepCloneable's default method, and only the copy is flagged as
        // cloned.
        ObservableWrapper<T> cloned = DeepCloneable.super.deepClone();
        cloned.cloned=true;
        return cloned;
    }

    private boolean cloned=false;
    private boolean valid=false;
    private T data;
    private Timestamp timestamp;

    public T getData() {
        return data;
    }

    public ObservableWrapper<T> setData(T data) {
        this.data = data;
        this.valid =true;
        this.timestamp= new Timestamp(System.currentTimeMillis());
        setChanged();
        return this;
    }

    public ObservableWrapper<T> invalidate() {
        this.valid=false;
        return this;
    }

    public boolean hasExpired(long milliseconds){
        // Data that was never set counts as expired. For example, data set at t=1000 with
        // milliseconds=500 expires once the clock passes 1500.
        return timestamp==null ||
                timestamp.getTime()+milliseconds < System.currentTimeMillis();
    }

    public boolean isValid() {
        return  valid;
    }

    public void setData(ObservableWrapper<T> newData) {
        // Copies only the data, so validity and the timestamp are set afresh instead of being
        // taken from newData.
        setData(newData.getData());
    }
}
