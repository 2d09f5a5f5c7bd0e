/*
 * Adapts a typed callback to java.util.Observer: the observer lambda casts each notification to
 * the data type, runs update through threadSafe, and logs any exception instead of rethrowing it.
 * A remover action, set by whoever registered the observer, lets remove() detach it; without one,
 * remove does nothing. The initialUpdate flag is only stored and reported here.
 */
package com.misarel.sdk.javalib.data;

import com.misarel.mx.java.Logger;
import com.misarel.mx.java.elements.primitive.Action;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class DataObserver <Data> {
    private Action remover;
    protected boolean initialUpdate=true;
    /**
     * The cast is unchecked, so a value of the wrong type fails only inside an overriding update,
     * where the exception is caught and logged.
     */
    protected Observer observer = (o, value) -> {
        try {
            threadSafe(() -> {
                update((Data) value, o);
            });
        } catch (Exception e){
            Logger.DIRECT.w(getClass(),"Exception in DataObserver:\n" + ExceptionUtils.getStackTrace(e));
        }
    };

    public DataObserver () {
    }

    public DataObserver (boolean initialUpdate) {
        this.initialUpdate = initialUpdate;
    }

    public void setRemover(Action remover) {
        this.remover = remover;
    }

    public void remove(){
        if ( remover != null ) remover.invoke();
    }

    public Observer getObserver () {
        return observer;
    }


    /**
     * Receives the data together with the observable it came from.
     */
    public void update(Data data, Object observable){
        // Subclasses can override either form; this default drops the observable and passes only
        // the data on.
        update(data);
    }

    /**
     * Receives only the data.
     */
    public void update(Data data){
     //no op
    }

    protected void threadSafe(Action action){
        action.invoke();
    }

    public boolean initialUpdate () {
        return initialUpdate;
    }
}
