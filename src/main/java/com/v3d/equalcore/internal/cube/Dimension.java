/*
 * Key column of a cube: its values, one per row, together select the row that a write updates or
 * inserts.
 */
package com.v3d.equalcore.internal.cube;

import java.util.List;

abstract public class Dimension<Type> extends Column<Type> {
	public Dimension(String name, Type defaultValue) {
		super(name, defaultValue);
	}

	public String getColumnName() {
		return getName();
	}

	abstract public List<Type> getValues(CubeEvent event);
}
