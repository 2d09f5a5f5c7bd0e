/*
 * Splits sample URL-like strings at "?" and prints the pieces, then splits the second piece at "&"
 * to list query arguments.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.ArrayOps;

final class StringSplitBehaviourTest
{
  private static void evaluate(final String... args)
  {
    for (final String arg : args) {
      // "?" is a regex metacharacter and must be escaped. Trailing empty strings are dropped, and
      // "" yields one empty segment.
      final String[] segments = arg.split("\\?");

      System.out.println(arg + ":");
      System.out.println(ArrayOps.toMultiLineString(segments));
      System.out.println();

      // Inputs without "?" produce a single segment and skip this. "shop??shopId=2&productId=2"
      // gives an empty segments[1], which prints one empty argument.
      if (segments.length >= 2) {
        System.out.println("args: ");
        System.out.println(ArrayOps.toMultiLineString(segments[1].split("\\&")));
        System.out.println();
        System.out.println();
      }
    }
  }

  public static void main(final String[] args)
  {
    evaluate(
              "kjlhasdjkasdkjlhasdk"
            , "kjlhas?djkasdkjlhasdk"
            , "shop?shopId=2&productId=2"
            , "shopId=2&productId=2"
            , "shop??shopId=2&productId=2"
            , "shop?shopId=2&productId=2"
            , ""
    );
  }
}
