/*
 * Prints ObjectOps.equals for Boolean pairs covering null, false and true. Literals are autoboxed
 * via Boolean.valueOf.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.ObjectOps;

final class ValueAndRefEqualsTestsB
{
  private static void evaluate(final Boolean a, final Boolean b)
  {
    System.out.println(ObjectOps.equals(a, b));
  }

  public static void main(final String[] args)
  {
    evaluate(null, null);

    evaluate(false, null);
    evaluate(true, null);

    evaluate(false, false);
    evaluate(true, false);

    evaluate(false, true);
    evaluate(true, true);
  }
}
