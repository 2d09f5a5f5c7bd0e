/*
 * A single shared Observable that hands each object passed to notifyObservers to every registered
 * observer.
 */
package com.v3d.equalcore.internal.alerting.engine.core;

import java.util.Observable;

/**
 * Hands every KPI that the results manager saves on to the alerting manager.
 */
public class AlertEngine extends Observable {

    private static final AlertEngine INSTANCE = new AlertEngine();

    public static AlertEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public void notifyObservers(Object data) {
        // Observable only notifies after setChanged, so setting it here makes every call deliver.
        setChanged();
        super.notifyObservers(data);
    }
}
