/*
 * Prints Class.getName() next to Class.getCanonicalName() for two classes so the two name forms
 * can be compared.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.CalendarOps;
import com.misarel.mx.java.elements.primitive.Action;

final class ClassPropertyObservations
	{
	public static void main(final String[] args)
		{
		doObservations(Action.class);
		doObservations(CalendarOps.class);
		}
	
	private static void doObservations(final Class subject)
		{
		final String header = "doObservations(" + subject.getSimpleName() + ".class)";
		
		// getName() returns the binary name, which separates nested classes with '$'.
		// getCanonicalName() uses '.' instead and returns null for local or anonymous classes.
		final String canonicalNameDot = subject.getName();
		final String canonicalNameSlash = subject.getCanonicalName();
	
		System.out.println(header + "\n\tgetName() --> " + canonicalNameDot + "\n\tgetCanonicalName() --> " + canonicalNameSlash);
		
		}
	}
