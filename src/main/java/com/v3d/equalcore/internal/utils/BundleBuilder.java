/*
 * Collects typed values into one Bundle through chained put calls, each of which writes into the
 * same field and returns the builder.
 */
package com.v3d.equalcore.internal.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleBuilder {
	private final Bundle bundle = new Bundle();

	public BundleBuilder putBoolean(String key, boolean value){
		bundle.putBoolean(key, value);
		return this;
	}
	public BundleBuilder putInt(String key, int value){
		bundle.putInt(key, value);
		return this;
	}
	public BundleBuilder putLong(String key, long value){
		bundle.putLong(key, value);
		return this;
	}
	public BundleBuilder putString(String key, String value){
		bundle.putString(key, value);
		return this;
	}
	public BundleBuilder putParcelable(String key, Parcelable value){
		bundle.putParcelable(key, value);
		return this;
	}
	public BundleBuilder putParcelableArrayList(String key, ArrayList<? extends Parcelable> value){
		bundle.putParcelableArrayList(key, value);
		return this;
	}
	public BundleBuilder putSerializable(String key, Serializable value){
		bundle.putSerializable(key, value);
		return this;
	}
	/**
	 * Returns the held instance itself, so later puts on this builder still change a Bundle
	 * already handed out.
	 */
	public Bundle getBundle(){
		return bundle;
	}
}
