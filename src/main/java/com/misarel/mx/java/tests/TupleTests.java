package com.misarel.mx.java.tests;

import com.misarel.mx.java.DirectedPair;
import com.misarel.mx.java.Tuple2;

final class TupleTests
{
  /**
   * Prints both directions and the hash codes, because equals must be symmetric and equal objects
   * must share a hash code. Passing DirectedPair here relies on it being a Tuple2.
   */
  private static void evaluate(final Tuple2<?, ?> a, final Tuple2<?, ?> b)
  {
    System.out.println("Evaluating " + a.toStringShort() + " vs " + b.toStringShort() + "...");
    System.out.println(" >  a.equals(b):                   " + a.equals(b));
    System.out.println(" >  b.equals(a):                   " + b.equals(a));
    System.out.println(" >  a.hashCode() == b.hashCode():  " + (a.hashCode() == b.hashCode()));

    System.out.println();
  }

  public static void main(final String[] args)
  {
    // Each Integer is boxed once and reused, so tuples built from the same variables hold the same
    // element references.
    final Integer two = 2;
    final Integer thirtyTwo = 32;

    final Integer five = 5;
    final Integer twentyOne = 21;

    final Tuple2<Integer, Integer> a = new Tuple2<>(two, thirtyTwo);
    final Tuple2<Integer, Integer> b = new Tuple2<>(five, thirtyTwo);
    final Tuple2<Integer, Integer> c = new Tuple2<>(two, twentyOne);
    // d equals a element by element but is a separate object, and e swaps a's elements to separate
    // order-sensitive from order-insensitive equality.
    final Tuple2<Integer, Integer> d = new Tuple2<>(two, thirtyTwo);
    final Tuple2<Integer, Integer> e = new Tuple2<>(thirtyTwo, two);

    final DirectedPair<Integer, Integer> f = new DirectedPair<>(two, thirtyTwo);
    final DirectedPair<Integer, Integer> g = new DirectedPair<>(five, thirtyTwo);
    final DirectedPair<Integer, Integer> h = new DirectedPair<>(two, twentyOne);
    final DirectedPair<Integer, Integer> i = new DirectedPair<>(two, thirtyTwo);
    final DirectedPair<Integer, Integer> j = new DirectedPair<>(thirtyTwo, two);

    evaluate(a, a);    // Tuple2<Integer, Integer>, Tuple2<Integer, Integer>
    evaluate(a, b);    // Tuple2<Integer, Integer>, Tuple2<Integer, Integer>
    evaluate(a, c);    // Tuple2<Integer, Integer>, Tuple2<Integer, Integer>
    evaluate(a, d);    // Tuple2<Integer, Integer>, Tuple2<Integer, Integer>
    evaluate(a, e);    // Tuple2<Integer, Integer>, Tuple2<Integer, Integer>

    // Mixed types are compared both ways, since an equals override in one type can break symmetry.
    evaluate(a, f);    // Tuple2<Integer, Integer>, DirectedPair<Integer, Integer>
    evaluate(a, g);    // Tuple2<Integer, Integer>, DirectedPair<Integer, Integer>
    evaluate(a, h);    // Tuple2<Integer, Integer>, DirectedPair<Integer, Integer>
    evaluate(a, i);    // Tuple2<Integer, Integer>, DirectedPair<Integer, Integer>
    evaluate(a, j);    // Tuple2<Integer, Integer>, DirectedPair<Integer, Integer>

    // f with f checks reflexivity.
    evaluate(f, f);    // DirectedPair<Integer, Integer>, DirectedPair<Integer, Integer>
    evaluate(f, g);    // DirectedPair<Integer, Integer>, DirectedPair<Integer, Integer>
    evaluate(f, h);    // DirectedPair<Integer, Integer>, DirectedPair<Integer, Integer>
    evaluate(f, i);    // DirectedPair<Integer, Integer>, DirectedPair<Integer, Integer>
    evaluate(f, j);    // DirectedPair<Integer, Integer>, DirectedPair<Integer, Integer>
  }
}
