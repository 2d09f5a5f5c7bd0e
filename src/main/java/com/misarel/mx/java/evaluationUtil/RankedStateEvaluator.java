/*
 * Holds one state per key and exposes, as a read-only change-notifying property, the
 * highest-ranked state across all bindings. Each set call stores the binding, rescans every
 * binding to find the winner, pushes the winner into an internal property, and logs the table. get
 * and the change event are delegated to that internal property. Disposal disposes the internal
 * property.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.interfaces.IRanked;

public final class RankedStateEvaluator<TKey,TState extends IRanked>
		extends ScopeParentableObject<RankedStateEvaluator<TKey, TState>>
		implements IChangeNotifyingReadableProperty<TState>
{
	private final ChangeNotifyingProperty<TState> internalProperty =
			new ChangeNotifyingProperty<TState>().setNamespace(displayName).setDisplayName("internalProperty");

	@Override
	public TState get()
	{
		return internalProperty.get();
	}

	@Override
	public IActionEvent1<TState> getOnChangedEvent()
	{
		return internalProperty.getOnChangedEvent();
	}

	private final StrictHashtable<TKey,TState> keyVsStateBindings = new StrictHashtable<>();

	public void set(final TKey key, TState state)
	{
		_assertDisposalNotStarted();

		if(key == null) throw new NullArgumentException("key");
		if(state == null) throw new NullArgumentException("state");

		keyVsStateBindings.put(key, state);

		updateInternalProperty();

		// Debug output lists every binding, one line per key, after each update.
		log.d(IterableOps.toMultiLineString(0, keyVsStateBindings.getKeyCount(),
								index -> keyVsStateBindings.getKeyAt(index),
								boundKey -> "key=" + boundKey + ", value=" + keyVsStateBindings.get(boundKey)));
	}

	@Override
	protected void onDisposed()
	{
		internalProperty.dispose();
	}

	private void updateInternalProperty()
	{
		// Nulls are rejected in set, so after the first set the winner found here is never null.
		TState bestMatch = null;

		for(int index = 0; index < keyVsStateBindings.getKeyCount(); index++)
		{
			TState rankedState = keyVsStateBindings.getValueFromKeyAtIndex(index);

			// The strict comparison keeps the earliest binding on ties: ranks 2, 5, 5 in index
			// order select the first 5.
			if(bestMatch == null || bestMatch.getRank() < rankedState.getRank())
				bestMatch = rankedState;
		}

		internalProperty.set(bestMatch);
	}
}
