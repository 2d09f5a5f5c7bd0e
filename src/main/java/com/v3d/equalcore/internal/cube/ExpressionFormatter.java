/*
 * Builds the SQL expression assigned to a value column when an existing cube row is updated.
 */
package com.v3d.equalcore.internal.cube;

public interface ExpressionFormatter<Type> {
	String format(String columnName, Type value);
}
