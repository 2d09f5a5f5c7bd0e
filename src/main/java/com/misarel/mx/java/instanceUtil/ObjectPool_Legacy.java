/*
 * Older pool with a configure-then-use lifecycle: the capacity setters work only before endInit,
 * and the lending methods work only after it. Each created instance is a key in a Hashtable with
 * an InstanceInfo availability flag. When no element is free, the pool grows by roughly doubling
 * up to maxCapacity. Instances are lent as InstanceRef objects whose disposal calls
 * afterRefDisposal and marks them free again.
 */
package com.misarel.mx.java.instanceUtil;

import com.misarel.mx.java.Logger;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.util.Hashtable;
import java.util.Map;

// TODO: The initialCapacity parameter is not yet implemented.
public abstract class ObjectPool_Legacy<T> {
	
	/**
	 * Keyed by the instance itself, so lookup depends on the instances' equals and hashCode.
	 */
	private final Hashtable<T, InstanceInfo> elements = new Hashtable<>();
	private Integer initialCapacity;
	private Integer maxCapacity;
	private boolean hasInitEnded;
	
	public final ObjectPool_Legacy<T> setInitialCapacity(int value) {
		if (hasInitEnded)
			throw new InvalidOperationException(
				"Initialization has been ended; " + "can only be called during initialization."
			);
		if (value < 0)
			throw new ArgumentOutOfBoundsException();
		Logger.DIRECT.w(ObjectPool_Legacy.class, "setInitialCapacity(...) --> TODO: Implement.");
		
		initialCapacity = 0;
		
		return this;
	}
	
	public final ObjectPool_Legacy<T> setMaxCapacity(int value) {
		if (hasInitEnded)
			throw new InvalidOperationException(
				"Initialization has been ended; " + "can only be called during initialization."
			);
		if (value < 0)
			throw new ArgumentOutOfBoundsException();
		
		maxCapacity = value;
		
		return this;
	}
	
	public final ObjectPool_Legacy<T> endInit() {
		if (hasInitEnded)
			throw new InvalidOperationException(
				"Initialization has already been ended."
			);
		// Both setters must have run before endInit, which the null checks enforce.
		if (initialCapacity == null)
			throw new InvalidOperationException(
				"initialCapacity == null"
			);
		if (maxCapacity == null)
			throw new InvalidOperationException(
				"maxCapacity == null"
			);
		if (initialCapacity > maxCapacity)
			throw new InvalidOperationException(
				"initialCapacity > maxCapacity"
			);
		hasInitEnded = true;
		return this;
	}
	
	@Nullable
	public final InstanceRef<T> tryGetNextAvailable() {
		if (!hasInitEnded)
			throw new InvalidOperationException(
				"Initialization has not been completed."
			);
		
		// Hashtable iteration order is unspecified, so any free element may be returned.
		for (Map.Entry<T, InstanceInfo> entry : elements.entrySet()) {
			if (entry.getValue().isAvailable)
				return handleInstanceRefCreation(entry.getKey(), entry.getValue());
		}
		
		// Create new elements.
		if (elements.size() > maxCapacity)
			throw new FailsafeException();
		else if (elements.size() == maxCapacity)
			return null;
		
		int numExistingElements = elements.size();
		// The element count doubles, capped at maxCapacity and never below one. With max 10: from
		// 0 it grows to 1, from 3 to 6 (three new), and from 6 to 10 (four new).
		int numElementsToCreate = Math.max(1, Math.min(numExistingElements * 2, maxCapacity));
		T returnCandidate = null;
		InstanceInfo returnCandidateInfo = null;
		
		for (int i = numExistingElements; i < numElementsToCreate; i++) {
			T instance = createInstance();
			InstanceInfo instanceInfo = new InstanceInfo();
			
			elements.put(instance, instanceInfo);
			
			// Make sure to return the first created object
			if (i <= numExistingElements) {
				returnCandidate = instance;
				returnCandidateInfo = instanceInfo;
			}
		}
		
		return handleInstanceRefCreation(returnCandidate, returnCandidateInfo);
	}
	
	public final boolean tryEnsureNextAvailable() {
		if (!hasInitEnded)
			throw new InvalidOperationException(
				"Initialization has not been completed."
			);
		
		for (Map.Entry<T, InstanceInfo> entry : elements.entrySet()) {
			if (entry.getValue().isAvailable)
				return true;
		}
		
		// A size above maxCapacity is treated as an internal failure, and a size equal to it means
		// the pool is full.
		if (elements.size() > maxCapacity)
			throw new FailsafeException();
		else if (elements.size() == maxCapacity)
			return false;
		
		int numExistingElements = elements.size();
		int numElementsToCreate = Math.max(1, Math.min(numExistingElements * 2, maxCapacity));
		
		for (int i = numExistingElements; i < numElementsToCreate; i++) {
			T instance = createInstance();
			InstanceInfo instanceInfo = new InstanceInfo();
			
			// New elements are marked free so that a later tryGetNextAvailable can hand them out.
			instanceInfo.isAvailable = true;
			
			elements.put(instance, instanceInfo);
		}
		
		return true;
	}

	protected abstract T createInstance();

	protected abstract void beforeRefProvision(T instance);

	protected abstract void afterRefDisposal(T instance);

	/**
	 * Throws if the element is already lent out. Otherwise it marks the element taken and calls
	 * beforeRefProvision. InstanceRef.dispose runs onDisposed only once per reference, so
	 * afterRefDisposal runs once and then the element becomes free again.
	 */
	private InstanceRef<T> handleInstanceRefCreation(final T instance, final InstanceInfo info) {
		if (!info.isAvailable)
			throw new FailsafeException();
		
		info.isAvailable = false;
		beforeRefProvision(instance);
		return new InstanceRef<T>(instance) {
			@Override
			protected void onDisposed() {
				afterRefDisposal(instance);
				info.isAvailable = true;
			}
		};
	}
}
