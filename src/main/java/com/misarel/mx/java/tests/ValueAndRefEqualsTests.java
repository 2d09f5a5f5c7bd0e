/*
 * Compares int and Integer pairs under == , Integer.equals and ObjectOps.genericEquals, for every
 * boxed/unboxed combination of each pair.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.ObjectOps;

final class ValueAndRefEqualsTests
{
  private static void evaluate(final int a, final int b)
  {
    System.out.println("evaluate<int, int>(...)");
    System.out.println("\t" + "a == b                        --> " + (a == b));
    System.out.println("\t" + "ObjectOps.genericEquals(a, b) --> " + ObjectOps.genericEquals(a, b));

    System.out.println();
  }

  private static void evaluate(final int a, final Integer b)
  {
    System.out.println("evaluate<int, Integer>(...)");
    // One side is int here, so b is unboxed and == compares numeric values.
    System.out.println("\t" + "a == b                        --> " + (a == b));
    System.out.println("\t" + "ObjectOps.genericEquals(a, b) --> " + ObjectOps.genericEquals(a, b));
    System.out.println();
  }

  private static void evaluate(final Integer a, final int b)
  {
    System.out.println("evaluate<Integer, int>(...)");
    System.out.println("\t" + "a == b                        --> " + (a == b));
    System.out.println("\t" + "a.equals(b)                   --> " + (a.equals(b)));
    System.out.println("\t" + "ObjectOps.genericEquals(a, b) --> " + ObjectOps.genericEquals(a, b));
    System.out.println();
  }

  private static void evaluate(final Integer a, final Integer b)
  {
    System.out.println("evaluate<Integer, Integer>(...)");
    // Both sides are Integer, so == compares references. Integer.valueOf caches -128 to 127 by
    // default, making small equal values share one object, while 313 and 9423 usually don't.
    System.out.println("\t" + "a == b                        --> " + (a == b));
    System.out.println("\t" + "a.equals(b)                   --> " + (a.equals(b)));
    System.out.println("\t" + "ObjectOps.genericEquals(a, b) --> " + ObjectOps.genericEquals(a, b));
    System.out.println();
  }

  private static void evaluateAll(final int a, final int b)
  {
    System.out.println("evaluateAll(" + a + ", " + b + ")");
    System.out.println();

    // Each call binds to the overload matching exactly these static argument types.
    evaluate(a, b);
    evaluate(a, Integer.valueOf(b));
    evaluate(Integer.valueOf(a), b);
    evaluate(Integer.valueOf(a), Integer.valueOf(b));

    System.out.println();
    System.out.println("---");
    System.out.println();
  }

  public static void main(final String[] args)
  {
    // Each value is paired with a differing neighbour and with itself, both inside and outside the
    // Integer cache range.
    evaluateAll(19, 18);
    evaluateAll(19, 19);

    evaluateAll(21, 20);
    evaluateAll(21, 21);

    evaluateAll(29, 28);
    evaluateAll(29, 29);

    evaluateAll(34, 33);
    evaluateAll(34, 34);

    evaluateAll(313, 312);
    evaluateAll(313, 313);

    evaluateAll(9423, 9422);
    evaluateAll(9423, 9423);
  }
}
