/*
 * Measured column of a cube: it extracts one value per row from an event, and its formatter
 * decides how an incoming value merges into the stored one.
 */
package com.v3d.equalcore.internal.cube;

import java.util.List;

abstract public class Value<Type> extends Column<Type> {

	private final ExpressionFormatter<Type> formatter;

	public Value(String columnName, ExpressionFormatter<Type> formatter, Type defaultValue) {
		super(columnName, defaultValue);
		this.formatter = formatter;
	}

	/**
	 * Used only for UPDATE; inserts store the raw literal instead.
	 */
	public String toSql(Type value) {
		return formatter.format(getColumnName(), value);
	}

	public String getColumnName() {
		return getName();
	}

	abstract public List<Type> getValues(CubeEvent event);
}
