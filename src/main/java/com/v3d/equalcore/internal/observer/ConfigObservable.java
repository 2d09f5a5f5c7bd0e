package com.v3d.equalcore.internal.observer;

import java.util.Observable;

/**
 * Gives configuration observables a common type; the shared instance carries new configurations to
 * the kernel's observers. Every notification reaches the observers.
 */
public abstract class ConfigObservable extends Observable {

    private static ConfigObservable instance;

    public static synchronized ConfigObservable getInstance() {
        if (instance == null) {
            instance = new ConfigObservable() {
            };
        }
        return instance;
    }

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
