package com.v3d.equalcore.internal.utils;

/**
 * This class provides null-safe equality check for objects. That means we can compare two objects where one of them is null, i.e:
 * String a1 = null;
 * String a2 = "dummy";
 * So simple a1.equals(a2) will throw an exception
 * 
 *
 */
public class NullSafeEquality {

	/**
	 * Method called to check null-safely if two object are equal.
	 * @param o1 The first object to compare.
	 * @param o2 The second object to compare.
	 * @return true if the two objects are equal, false otherwise.
	 */
	public static boolean equal(Object o1, Object o2){
		// The identity check makes two nulls equal. Otherwise o1's equals decides, so the argument
		// order matters when equals is not symmetric.
		return o1 == o2 || (o1 != null && o1.equals(o2));
	}
}
