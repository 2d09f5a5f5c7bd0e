/*
 * Prints the 0–255 brightness of a fixed set of ARGB colors, once for each pairing of two
 * brightness functions with the linear and gamma color spaces. Each result appears as "color -->
 * value" so the numbers can be compared by eye.
 */
package com.misarel.mx.android.tests;

import androidx.annotation.ColorInt;

import com.misarel.mx.android.ColorIntOps;
import com.misarel.mx.java.graphics.ColorSpace;

final class ColorBrightnessComputationFuncTests {
	public static void main(String[] args) {
		// The linear runs come first and the gamma runs second, with blank lines separating the
		// groups in the output.
		evaluateTestSetWith(ColorIntOps.BrightnessFunc.AVERAGE, ColorSpace.LINEAR, ColorSpace.LINEAR);
		System.out.println();
		evaluateTestSetWith(ColorIntOps.BrightnessFunc.PERCEIVED, ColorSpace.LINEAR, ColorSpace.LINEAR);
		System.out.println();
		System.out.println();
		evaluateTestSetWith(ColorIntOps.BrightnessFunc.AVERAGE, ColorSpace.GAMMA, ColorSpace.GAMMA);
		System.out.println();
		evaluateTestSetWith(ColorIntOps.BrightnessFunc.PERCEIVED, ColorSpace.GAMMA, ColorSpace.GAMMA);
	}

	private static void evaluate(@ColorInt int testColor, ColorIntOps.BrightnessFunc brightnessFunc, ColorSpace colSpaceIn, ColorSpace colSpaceOut) {
		System.out.println(ColorIntOps.toString(testColor) + " --> " + brightnessFunc.computeInt255(testColor, colSpaceIn, colSpaceOut));
	}

	private static void evaluateTestSetWith(ColorIntOps.BrightnessFunc brightnessFunc, ColorSpace colSpaceIn, ColorSpace colSpaceOut) {
		// The set covers opaque black, three greys at 0x44, 0x88 and 0xCC per channel, and white.
		// It then covers the pure and mixed primaries: red, green, blue, yellow, cyan and magenta.
		evaluate(0b11111111_00000000_00000000_00000000, brightnessFunc, colSpaceIn, colSpaceOut);
		evaluate(0b11111111_01000100_01000100_01000100, brightnessFunc, colSpaceIn, colSpaceOut);
		evaluate(0b11111111_10001000_10001000_10001000, brightnessFunc, colSpaceIn, colSpaceOut);
		evaluate(0b11111111_11001100_11001100_11001100, brightnessFunc, colSpaceIn, colSpaceOut);
		evaluate(0b11111111_11111111_11111111_11111111, brightnessFunc, colSpaceIn, colSpaceOut);
		evaluate(0b11111111_11111111_00000000_00000000, brightnessFunc, colSpaceIn, colSpaceOut);
		evaluate(0b11111111_00000000_11111111_00000000, brightnessFunc, colSpaceIn, colSpaceOut);
		evaluate(0b11111111_00000000_00000000_11111111, brightnessFunc, colSpaceIn, colSpaceOut);
		evaluate(0b11111111_11111111_11111111_00000000, brightnessFunc, colSpaceIn, colSpaceOut);
		evaluate(0b11111111_00000000_11111111_11111111, brightnessFunc, colSpaceIn, colSpaceOut);
		evaluate(0b11111111_11111111_00000000_11111111, brightnessFunc, colSpaceIn, colSpaceOut);
		// Its alpha byte is zero, so this color shows how a fully transparent input is scored.
		evaluate(0b00000000_00000000_00000000_00000000, brightnessFunc, colSpaceIn, colSpaceOut);
	}
}
