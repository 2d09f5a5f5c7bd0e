/*
 * Wraps a SimpleCallback through a weak reference, so the wrapper alone does not keep the client
 * reachable. Each event is forwarded only while the client is still reachable; after it is
 * collected, events are silently dropped.
 */
package com.misarel.sdk.androidlib.rest;

import java.lang.ref.WeakReference;

class WeakCallback<T> extends SimpleCallback<T> {

	private WeakReference<SimpleCallback<T>> weakReference;

	WeakCallback(SimpleCallback<T> client) {
		weakReference = new WeakReference<>(client);
	}

	@Override
	public void invoke(T result) {
		SimpleCallback<T> client = weakReference.get();
		if (client != null) {
			client.invoke(result);
		}
	}

	@Override
	public void onSuccess(T result) {
		SimpleCallback<T> client = weakReference.get();
		if (client != null) {
			client.onSuccess(result);
		}
	}

	@Override
	public void onFailure(Object error) {
		SimpleCallback<T> client = weakReference.get();
		if (client != null) {
			client.onFailure(error);
		}
	}

	@Override
	public void onRequest() {
		SimpleCallback<T> callback = weakReference.get();
		if (callback != null) {
			callback.onRequest();
		}
	}

	@Override
	public void onResponse() {
		SimpleCallback<T> callback = weakReference.get();
		if (callback != null) {
			callback.onResponse();
		}
	}

	/**
	 * Becomes false once the wrapped client has been garbage-collected, after which every
	 * forwarded call does nothing.
	 */
	public boolean isValid() {
		return weakReference.get() != null;
	}
}
