/*
 * Binary memory units from bytes to terabytes, each holding its power of 1024 and a display
 * postfix, with conversion between units and formatting in a unit picked from the amount's size.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.interfaces.IReadableTable;

public enum MemoryUnit {
	BYTE(0, "B"),
	KILOBYTE(1, "kB"),
	MEGABYTE(2, "MB"),
	GIGABYTE(3, "GB"),
	TERABYTE(4, "TB");

	public static final int BASE = 1024;
	public static final IReadableTable<Integer, MemoryUnit> LOOKUP_BY_ORDERS_OF_MAGNITUDE =
			EnumOps.generateReadonlyLookupTableFor(MemoryUnit.class, v -> v.ordersOfMagnitude);

	private final int ordersOfMagnitude;
	public final String PostFix;

	MemoryUnit(int ordersOfMagnitude, String postfix) {
		this.ordersOfMagnitude = ordersOfMagnitude;
		this.PostFix = postfix;
	}

	public double convertAmountTo(MemoryUnit targetUnit, double amount) {
		return convertAmount(amount, this, targetUnit);
	}

	public static double convertAmount(double sourceAmount, MemoryUnit sourceUnit, MemoryUnit targetUnit) {
		// Divides by 1024 raised to the power difference: 2048 bytes to KILOBYTE is 2048 / 1024 =
		// 2.0, and 3 MEGABYTE to KILOBYTE is 3 / 1024^-1 = 3072.0.
		return sourceAmount / Math.pow(BASE, targetUnit.ordersOfMagnitude - sourceUnit.ordersOfMagnitude);
	}

	public static String convertedAmountToString(double sourceAmount, MemoryUnit sourceUnit, MemoryUnit targetUnit, int nDecimals) {
		return DoubleMath.toString(convertAmount(sourceAmount, sourceUnit, targetUnit), nDecimals) + " " + targetUnit.PostFix;
	}
	public static String autoConvertedAmountToString(double inputAmount, MemoryUnit inputUnit, int nDecimals) {
		// The amount is converted to bytes and truncated to a long, and IntOps.floorToPowerOf's
		// result on it is looked up as an order of magnitude to choose the target unit.
		return convertedAmountToString(
				inputAmount,
				inputUnit, // from
				// to:
				LOOKUP_BY_ORDERS_OF_MAGNITUDE.get(
						IntOps.floorToPowerOf(BASE, (long) inputUnit.convertAmountTo(BYTE, inputAmount))),
				nDecimals);
	}

	public static String bytesToStandardString(long inputBytes) {
		return autoConvertedAmountToString(inputBytes, BYTE, 2);
	}
}
