/*
 * Prints the canonical, binary and simple names of a nested class.
 */
package com.misarel.mx.java.tests;

final class VariousClassNameMethodOutputs
{
  private static final class DummyClass { }

  private static void evaluate(final String output, final String methodString)
  {
    System.out.println(methodString + "\t--> " + output);
  }

  public static void main(final String[] args)
  {
    // For a nested class, getName joins with "$" while getCanonicalName uses ".".
    evaluate(DummyClass.class.getCanonicalName(), "getCanonicalName()");
    evaluate(DummyClass.class.getName(), "getName()");
    evaluate(DummyClass.class.getSimpleName(), "getSimpleName()");
  }
}
