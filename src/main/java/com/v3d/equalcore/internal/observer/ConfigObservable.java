package com.v3d.equalcore.internal.observer;

import java.util.Observable;

/**
 * Adds no members to java.util.Observable. It only gives configuration observables a common type.
 */
public abstract class ConfigObservable extends Observable {
}
