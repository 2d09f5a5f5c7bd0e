/*
 * Base class for request callbacks with empty hooks for the outcome and for the moments a request
 * is sent and its response arrives; subclasses override only the hooks they need.
 */
package com.misarel.sdk.androidlib.rest;

/**
 * Callback of a request; every hook does nothing unless overridden. invoke is told of every
 * outcome, onSuccess or onFailure of the one that happened.
 */
public class SimpleCallback<T> {

    public void invoke(T result) {
    }

    public void onSuccess(T result) {
    }

    public void onFailure(Object error) {
    }

    public void onRequest() {
    }

    public void onResponse() {
    }
}
