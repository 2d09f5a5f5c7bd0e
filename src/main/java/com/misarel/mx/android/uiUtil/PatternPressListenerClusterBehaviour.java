package com.misarel.mx.android.uiUtil;

import android.view.View;

import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.FailsafeException;

/**
 * Observes presses on a set of panel views and invokes a callback once they were pressed in a given order.<br/>
 * E.g:<br/>
 * - User presses button 4<br/>
 * - afterwards user presses button 2<br/>
 * - afterwards user presses button 2 again<br/>
 * - afterwards user presses button 5<br/>
 *
 */
public class PatternPressListenerClusterBehaviour {
	
	private final Integer[] PressOrder;
	private int iCurrentlyObserved;
	
	private Action onCorrectPatternEntered;
	
	public PatternPressListenerClusterBehaviour(View[] pressablePanels, Integer firstPressed, Integer... additionalPressed) {
		PressOrder = ArrayOps.prependOf(Integer.class, firstPressed, additionalPressed);
		{
			// Every pattern entry must be a valid panel index, or construction fails.
			for (int i = 0; i < PressOrder.length; i++) {
				if (!ArrayOps.isIndexInBoundsOf(pressablePanels, PressOrder[i])) {
					throw new FailsafeException();
				}
			}
		}
		{
			for (int i = 0; i < pressablePanels.length; i++)
				pressablePanels[i].setOnClickListener(new PressListener(i) {
					@Override
					public void onClick(View v) {
						{
							// Any wrong press restarts the pattern, and that press itself is not
							// counted. With 4,2,2,5, the presses 4,2,4 return to the start.
							if (PressOrder[iCurrentlyObserved] == index) {
								onValidPress();
							} else {
								reset();
							}
						}
					}
				});
		}
	}
	
	public PatternPressListenerClusterBehaviour setOnCorrectPatternEnteredCallback(Action callback) {
		onCorrectPatternEntered = callback;
		return this;
	}
	
	public void reset() {
		iCurrentlyObserved = 0;
	}
	
	private void onValidPress() {
		iCurrentlyObserved++;
		if (iCurrentlyObserved >= PressOrder.length) {
			// Reset runs in finally, so the pattern starts over even if the callback throws. With
			// no callback set, a full match only resets.
			try {
				if (onCorrectPatternEntered != null) {
					onCorrectPatternEntered.invoke();
				}
			} finally {
				reset();
			}
		}
	}
	
	private static abstract class PressListener implements View.OnClickListener {
		protected final int index;
		public PressListener(int index) {
			this.index = index;
		}
	}
	
}
