/*
 * Boolean expression with an optional handler for info text; the no-argument evaluate passes null,
 * and isTrue and isFalse are built on it.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.markerAnnotations.Nullable;

public interface IExpression 
{
	public default boolean evaluate() { return evaluate(null); }
	public boolean evaluate(@Nullable Action1<String> resultInfoHandler);
	public default boolean isTrue() { return evaluate(); }
	public default boolean isFalse() { return !evaluate(); }
}
