/*
 * Lends reusable instances wrapped in PooledObjectRef handles. acquirePooledInstance first tries
 * to take a free instance, optionally filtered and ranked by the options, and otherwise creates
 * one with a custom factory or by reflective instantiation. Releasing a handle puts the instance
 * back at the front of the free list, while disposing it only calls the hook and drops the
 * instance from the pool. An instance sits outside availableInstances for as long as it is lent
 * out.
 */
package com.misarel.mx.java.instanceUtil;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ObjectPool<T> {
	
	// region | Constructors and Fields |
	
	public ObjectPool(Class<T> instanceClass) {
		if (instanceClass == null)
			throw new NullArgumentException("instanceClass");
		this.instanceClass = instanceClass;
	}
	
	private Class<T> instanceClass;
	
	private final LinkedList<T> availableInstances = new LinkedList<>();
	
	// endregion | Constructors and Fields |
	
	// region | Main APIs |
	
	public final IPooled<T> acquirePooledInstance(
			@Nullable PooledObjectRequestOptions<T> options
	) {
		T instance = tryTakeAvailableInstance(options);
		if (instance == null) {
			instance = handleNewInstanceInstantiation(options);
		}
		
		// Hooks run in this order: onInstanceInstantiated (new instances only),
		// onInstanceHandedOut, then the caller's providedInstanceHandler.
		onInstanceHandedOut(instance);
		
		if (options != null && options.providedInstanceHandler != null)
			options.providedInstanceHandler.invoke(instance);
		
		return new PooledObjectRef<>(instance)
				.setOnInstanceReleasedCallback(item -> {
					// addFirst makes the most recently released instance the first one the
					// unfiltered scan finds.
					availableInstances.addFirst(item);
					onInstanceRetrieved(item);
				})
				.setOnInstanceDisposedCallback(this::onInstanceDisposed);
	}
	
	public final IPooled<T> acquirePooledInstance(
			Initializer<PooledObjectRequestOptions<T>> optionInitializer
	) {
		if (optionInitializer == null)
			throw new NullArgumentException("optionInitializer");
		
		// The initializer fills a fresh options object before the main overload runs with it.
		PooledObjectRequestOptions<T> options = new PooledObjectRequestOptions<>();
		optionInitializer.onInitialize(options);
		return acquirePooledInstance(options);
	}
	
	protected T instantiateNewStandardInstance() {
		return ClassOps.newInstanceOf(instanceClass);
	}
	
	// endregion | Main APIs |
	
	// region | --------------Private methods---------------- |
	
	@Nullable
	private T tryTakeAvailableInstance(
			@Nullable PooledObjectRequestOptions<T> options
	) {
		if (
			options != null &&
			options.existingInstanceScoreFunc != null
		) {
			// If a score function is set but no instance matches, we do not
			// fallback to a random instance and return null instead.
			
			List<ScoredCandidateInfo<T>> instances = new ArrayList<>();
			// Only instances that pass meetsRequirementsFunc are scored; with no requirement
			// function, every free instance is scored.
			for (int i = 0; i < availableInstances.size(); i++) {
				T instance = availableInstances.get(i);
				if (
					options.meetsRequirementsFunc == null ||
					options.meetsRequirementsFunc.invoke(instance)
				) {
					ScoredCandidateInfo<T> info = new ScoredCandidateInfo<>();
					info.instance = instance;
					info.score = options.existingInstanceScoreFunc.invoke(instance);
					info.currentIndex = i;
					
					instances.add(info);
				}
			}
			
			if (instances.size() == 0)
				return null;
			
			// Sorts in descending score order. For example, scores 3, 7 and 5 at indices 0, 1 and
			// 2 select the instance at index 1.
			CollectionOps.sort(instances, (first, second) -> Integer.compare(second.score, first.score));
			ScoredCandidateInfo<T> selectedInstance = instances.get(0);
			// The cast unboxes the Integer so that remove(int index) is called, not
			// remove(Object), which would look for an equal element.
			availableInstances.remove((int) selectedInstance.currentIndex);
			
			return selectedInstance.instance;
		}
		
		// Without a score function, the first free instance that meets the requirement is taken,
		// starting from the front.
		for (int i = 0; i < availableInstances.size(); i++) {
			T instance = availableInstances.get(i);
			if (
				options == null ||
				options.meetsRequirementsFunc == null ||
				options.meetsRequirementsFunc.invoke(instance)
			) {
				availableInstances.remove(i);
				return instance;
			}
		}
		
		return null;
	}
	
	private T handleNewInstanceInstantiation(
			@Nullable PooledObjectRequestOptions<T> options
	) {
		T instance;
		
		if (
			options != null && options.newCustomInstanceFunc != null
		) {
			// A custom factory, when set, replaces instantiateNewStandardInstance.
			instance = options.newCustomInstanceFunc.invoke();
		} else instance = instantiateNewStandardInstance();
		
		onInstanceInstantiated(instance);
		
		return instance;
	}
	
	// endregion | --------------Private methods---------------- |
	
	// region | -------------Handling callbacks-------------- |
	
	protected void onInstanceDisposed(T instance) {
		// Do nothing by default.
	}
	
	protected void onInstanceHandedOut(T instance) {
		// Do nothing by default.
	}
	
	protected void onInstanceInstantiated(T instance) {
		// Do nothing by default.
	}
	
	protected void onInstanceRetrieved(T instance) {
		// Do nothing by default.
	}
	
	// endregion | -------------Handling callbacks-------------- |
	
	// region | ----------------Nested types----------------- |
	
	private static final class ScoredCandidateInfo<T> {
		public T instance;
		public Integer score;
		public Integer currentIndex;
	}
	
	// endregion | ----------------Nested types----------------- |
}
