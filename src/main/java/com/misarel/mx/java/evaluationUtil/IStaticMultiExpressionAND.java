/*
 * Contract for an AND-style expression evaluated on demand, whose sub-expressions are plain
 * boolean functions rather than observed properties. Every addSubExpression overload reduces to
 * the abstract form that takes a function and info text. A property becomes an equality check read
 * at evaluation time, and another IExpression becomes a call to its evaluate(). asBoolProperty
 * exposes the result as a readable property.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.IProperty;
import com.misarel.mx.java.IReadableProperty;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.interfaces.IReturnsSelf;
import com.misarel.mx.java.markerAnnotations.Nullable;

public interface IStaticMultiExpressionAND<TSelf extends IStaticMultiExpressionAND> 
	extends IExpression, IReturnsSelf<TSelf>
{
	public IReadableProperty<Boolean> asBoolProperty();
	
	
	// Static template sub-expressions /////////////////////////////////////////
	
	public default TSelf addSubExpression(Func<Boolean> boolFunc)
	{ return addSubExpression(boolFunc, null); }
	/**
	 * The property is read each time the expression is evaluated, not when it is added, and
	 * compared to condition with ObjectOps.genericEquals.
	 */
	public default <T> TSelf addSubExpression(
		IProperty<T> property, @Nullable T condition, @Nullable String infoIfFalse)
	{ return addSubExpression(
		() -> ObjectOps.genericEquals(property.get(), condition), infoIfFalse); }
	public default <T> TSelf addSubExpression(IProperty<T> property, @Nullable T condition)
	{ return addSubExpression(property, condition, null); }
	
	
	// Nesting //////////////////////////////////////////////////////////////////
	
	/** NOTE: Changes of the passed <see cref="IExpression"/> are not observed;
	 *  it is only evaluated on demand. Only use to join expressions which won't
	 *  ever change. */
	public default TSelf addSubExpression(IExpression other)
	{ return addSubExpression(other, null); }
	/**
	 * The nested expression is evaluated with no handler, so its own info messages are not passed
	 * on; only this infoIfFalse can be reported.
	 */
	public default TSelf addSubExpression(IExpression other, @Nullable String infoIfFalse)
	{ return addSubExpression(() -> other.evaluate(), infoIfFalse); }
	
	
	// Raw function ///////////////////////////////////////
	
	public TSelf addSubExpression(Func<Boolean> boolFunc, @Nullable String infoIfFalse);
}
