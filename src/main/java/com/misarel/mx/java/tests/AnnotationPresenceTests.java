package com.misarel.mx.java.tests;

import com.misarel.mx.java.ClassOps;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

final class AnnotationPresenceTests
	{
	/**
	 * The annotation we'd like to check for.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	private @interface DummyAnnotation
		{
		}

	/**
	 * Depicts a superclass with the annotation.
	 */
	@DummyAnnotation
	private static class DummySuperClassA { }


	/**
	 * Has no annotation of its own; only its superclass carries it, so the direct check reports
	 * false.
	 */
	private static final class DummySubClassA extends DummySuperClassA { }

	/**
	 * Neither this class nor its subclass's parent chain above it carries the annotation; only
	 * DummySubClassB does.
	 */
	private static class DummySuperClassB { }

	/**
	 * Depicts a subclass with the annotation.
	 */
	@DummyAnnotation
	private static final class DummySubClassB extends DummySuperClassB { }

	/**
	 * Main entry-point.
	 */
	public static void main(final String[] args)
		{
		// The direct checks should print true, false, false, true.
		evaluateNonRecursive(DummySuperClassA.class);
		evaluateNonRecursive(DummySubClassA.class);
			
		evaluateNonRecursive(DummySuperClassB.class);
		evaluateNonRecursive(DummySubClassB.class);
				
		System.out.println();

		// Same four classes, so the output can be compared line by line with the direct checks;
		// DummySubClassA is the case where they differ.
		evaluateRecursive(DummySuperClassA.class);
		evaluateRecursive(DummySubClassA.class);
			
		evaluateRecursive(DummySuperClassB.class);
		evaluateRecursive(DummySubClassB.class);
		}

	/**
	 * Demonstrates usage of {@linkplain Class#isAnnotationPresent(Class)}, resulting in the annotation only responding as 'present' when the target class itself actually has the annotation.
	 */
	private static void evaluateNonRecursive(final Class _class) {
		System.out.println("evaluateNonRecursive(...) --> _class: " + _class.getSimpleName() + " -- result: " + _class.isAnnotationPresent(DummyAnnotation.class));
		}
		
	/**
	 * Demonstrates usage of {@linkplain ClassOps#isAnnotationPresentInInheritedHierarchy(Class, Class)}, resulting in the annotation also responding as 'present' when any chain member (recursively
	 * up the chain) actually has the annotation.
	 */
	private static void evaluateRecursive(final Class _class) {
		System.out.println("evaluateRecursive(...) --> _class: " + _class.getSimpleName() + " -- result: " + ClassOps.isAnnotationPresentInInheritedHierarchy(_class, DummyAnnotation.class));
		}
	}
