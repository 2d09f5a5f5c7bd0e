/*
 * Keeps a cached set of instances and mirrors it into attached binding systems, each of which gets
 * bind and unbind callbacks. Additions and removals are only staged and take effect in
 * commitModifications, which applies removals before additions. A binding system attached later is
 * bound at once to every cached instance, but not to pending ones.
 */
package com.misarel.mx.java.instanceUtil;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.StrictHashSet;

import java.util.ArrayList;

public final class InstanceManager<T> {
	
	// region - Fields and Constructor -
	
	
	private final StrictHashSet<T> cachedInstanceSet = new StrictHashSet<>();
	private final StrictHashSet<T> pendingAdditions  = new StrictHashSet<>();
	private final StrictHashSet<T> pendingRemovals   = new StrictHashSet<>();
	
	private final ArrayList<BindingSystem<T>> attachedBindingSystems =
			new ArrayList<>();
	
	
	// endregion - Fields and Constructor -
	
	
	// region - BindingSystems -
	
	
	public <U extends BindingSystem<T>> void addNewBindingSystemOfType(Class<U> bindingSystemClass) {
		// ClassOps.newInstanceOf builds the system from its class.
		BindingSystem<T> newBindingSystem = ClassOps
				.newInstanceOf(bindingSystemClass);
		
		attachedBindingSystems.add(newBindingSystem);
		
		// Bind all the currently cached instances to the newly attached bindingSystem.
		for (T instance : cachedInstanceSet) {
			newBindingSystem.onBindInstance(instance);
		}
	}
	
	
	// endregion - BindingSystems -
	
	
	// region - Add / Remove Instances -
	
	
	public void addDeferred(T instance) {
		pendingAdditions.add(instance);
		// The latest call wins: addDeferred(x) followed by removeDeferred(x) leaves x only in
		// pendingRemovals.
		pendingRemovals.remove(instance);
	}
	
	public void removeDeferred(T instance) {
		pendingAdditions.remove(instance);
		pendingRemovals.add(instance);
	}
	
	public void commitModifications() {
		for (T removal : pendingRemovals) {
			// Instances that were never cached are skipped, so unbind callbacks fire only for real
			// removals.
			if (!cachedInstanceSet.remove(removal))
				continue;
			
			for (BindingSystem<T> bindingSystem : attachedBindingSystems) {
				bindingSystem.onUnbindInstance(removal);
			}
		}
		pendingRemovals.clear();
		
		for (T addition : pendingAdditions) {
			// Instances that are already cached are not bound a second time.
			if (!cachedInstanceSet.add(addition))
				continue;
			
			for (BindingSystem<T> bindingSystem : attachedBindingSystems) {
				bindingSystem.onBindInstance(addition);
			}
		}
		pendingAdditions.clear();
	}
	
	
	// endregion - Add / Remove Instances -
	
	
	// region - Nested Types -
	
	
	public static abstract class BindingSystem<T> {
		/**
		 * Each system tracks its own bound set, so the hooks fire only on an actual change of
		 * membership.
		 */
		private final StrictHashSet<T> boundInstances = new StrictHashSet<>();
		
		protected final Iterable<T> getBoundInstances() {
			return boundInstances;
		}
		
		/**
		 * Private, so only the enclosing manager can drive binding.
		 */
		private void onBindInstance(T instance) {
			if (boundInstances.add(instance))
				onInstanceBound(instance);
		}
		
		private void onUnbindInstance(T instance) {
			if (boundInstances.remove(instance))
				onInstanceUnbound(instance);
		}
		
		protected void onInstanceBound(T instance) {
			// Do nothing by default.
		}
		
		protected void onInstanceUnbound(T instance) {
			// Do nothing by default.
		}
	}
	
	
	// endregion - Nested Types -
}
