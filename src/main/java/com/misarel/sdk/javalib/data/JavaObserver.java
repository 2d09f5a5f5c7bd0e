/*
 * Relays notifications from an ObservableWrapper to its own observers, and is attached to the
 * wrapper only while it has at least one observer. Adding the first observer subscribes it to the
 * wrapper, and removing the last one, or removing all, unsubscribes it. Each value from the
 * wrapper is marked changed and passed on unchanged.
 */
package com.misarel.sdk.javalib.data;

import java.util.Observable;
import java.util.Observer;

public class JavaObserver<Data, RawData> extends Observable implements Observer{

    protected ObservableWrapper<RawData> wrapper;

    protected Observable getObservable(){
        return wrapper;
    }

    protected JavaObserver(ObservableWrapper<RawData> wrapper) {
        this.wrapper= wrapper;
    }

    public  RawData getData() {
        return wrapper.getData();
    }

    public void addObserver(DataObserver<Data> dataObserver) {
        addObserver(dataObserver.getObserver());
    }

    public void removeObserver(DataObserver<Data> dataObserver) {
        deleteObserver(dataObserver.getObserver());
    }

    public synchronized void removeObservers() {
        // Unsubscribes only if observers remain; with none left, deleteObserver has already
        // detached it from the wrapper.
        if (getObservable()!=null && this.countObservers()>0)
        getObservable().deleteObserver(this);
        super.deleteObservers();
    }

    @Override
    public synchronized void addObserver(Observer client) {
        super.addObserver(client);
        // The count is taken after the add, so 1 means this is the first observer. Adding the sole
        // observer again keeps the count at 1 and re-subscribes, which Observable ignores as a
        // duplicate.
        if (getObservable()!=null && this.countObservers()==1)
        getObservable().addObserver(this);
    }

    @Override
    public synchronized void deleteObserver(Observer client) {
        // The count is checked after removal, so 0 means no observer is left.
        super.deleteObserver(client);
        if (getObservable()!=null && this.countObservers()==0)
        getObservable().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // setChanged is required because Observable.notifyObservers does nothing unless the
        // changed flag is set.
        setChanged();
        this.notifyObservers(arg);
    }

    public boolean isValid() {
        return wrapper.isValid();
    }
}
