/*
 * Combines boolean-producing functions with logical AND and evaluates them on demand.
 * Sub-expressions are appended in order, and evaluate runs them in that order, stopping at the
 * first false. That sub-expression's message, if it has one, is passed to the optional handler. An
 * empty list evaluates to true.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.IReadableProperty;
import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;

/**
 * Allows evaluation of multiple static expressions
 */
@PendingTests
public final class StaticMultiExpressionAND
		extends ScopeParentableObject<StaticMultiExpressionAND>
		implements IStaticMultiExpressionAND<StaticMultiExpressionAND>
{
	private final ArrayList<SubExpression> subExpressionList = new ArrayList<>();

	/**
	 * The property caches nothing, so each read runs a fresh evaluation without a message handler.
	 */
	private final IReadableProperty<Boolean> asBoolProperty = () -> evaluate(null);

	@Override
	public IReadableProperty<Boolean> asBoolProperty()
	{
		return asBoolProperty;
	}

	@Override
	public boolean evaluate(Action1<String> resultInfoHandler)
	{
		_assertDisposalNotStarted();

		for(SubExpression thisSubExpression : subExpressionList)
		{
			// Evaluation short-circuits: with [true, false, X], X is never invoked and only the
			// second sub-expression's message is reported.
			if(thisSubExpression.evaluate(resultInfoHandler) == false)
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public StaticMultiExpressionAND addSubExpression(Func<Boolean> boolFunc, @Nullable String infoIfFalse)
	{
		_assertDisposalNotStarted();
		if(boolFunc == null) throw new NullArgumentException("boolFunc");

		// The initializer fills the public fields; a null infoIfFalse means this sub-expression
		// reports nothing when false.
		subExpressionList.add(new SubExpression(e -> {
			e.asBoolFunc = boolFunc;
			e.infoIfFalse = infoIfFalse;
		}));

		return self();
	}

	@Override
	protected void onDisposed()
	{
		subExpressionList.clear();
	}

	private static final class SubExpression
			implements IExpression
	{
		@Override
		public boolean evaluate(Action1<String> resultInfoHandler)
		{
			final boolean boolResult = asBoolFunc.invoke();

			// A message is delivered only when the result is false, a handler was supplied and a
			// message exists.
			if(boolResult == false && resultInfoHandler != null && infoIfFalse != null)
			{
				resultInfoHandler.invoke(infoIfFalse);
			}

			return boolResult;
		}

		public SubExpression(Initializer<SubExpression> initializer)
		{
			initializer.initialize(this);
		}

		public Func<Boolean> asBoolFunc;
		public String infoIfFalse;
	}
}
