/*
 * Stores a Context given at construction in a protected field for subclasses.
 */
package com.v3d.equalcore.service.connector;

import android.content.Context;

/**
 * Holds a context
 */
public abstract class ContextHolder {

    protected Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
