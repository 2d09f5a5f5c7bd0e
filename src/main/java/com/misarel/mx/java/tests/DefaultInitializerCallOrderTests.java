package com.misarel.mx.java.tests;

final class DefaultInitializerCallOrderTests
	{
	private static final class SubClass extends SuperClass
		{
		public SubClass(final String constructorArg) /* Subclass constructor call. */ {
			// The super argument is evaluated before the superclass constructor runs, so this line
			// prints first. The full order is: this line, the two superclass lines, then the two
			// subclass lines.
			super(log("Subclass SUPER constructor call.", constructorArg)); /* Subclass constructor argument call, which should come before below calls. */
			/* Subclass field instanciation --> default field values set here */
			log("Subclass default initializer call.");
			log("Subclass SELF constructor call.");
			}
		}
		
	private static abstract class SuperClass
		{
		private final String constructorArg;
		
		public SuperClass(final String constructorArg) /* Superclass constructor argument calls. */ {
			/* Superclass field instantiation --> default field values set here */
			log("Superclass default initializer call.");
			log("Superclass constructor call.");
			this.constructorArg = constructorArg;
			}
		}

	public static void main(final String[] args)
		{
		new SubClass("SubClassConstructorTestArgString");
		}
		
	private static <TReturn> TReturn log(final String msg, final TReturn returnValue) {
		System.out.println(msg);
		return returnValue;
		}
		
	/**
	 * Passes null as the return value and discards the result.
	 */
	private static void log(final String msg) { log(msg, null); }
	}
