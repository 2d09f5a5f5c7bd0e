/*
 * Strips trailing tab characters from strings and prints each before and after.
 */
package com.misarel.mx.java.tests;

final class _TempTest
{
  private static void handle(String value)
  {
    System.out.println("\n" + value);

    // The loop removes one tab per pass, so "\t\t" takes two passes; without tabs it ends at once.
    while (value.endsWith("\t")) {
      value = value.substring(0, value.length() - 1);
    }

    System.out.println(value + "\n");
  }

  public static void main(final String[] args)
  {
    handle("jsadhlkajhdlkahdkajhdkaldmlasd");

    handle("jsadhlkajhdlkahdkajhdkaldmlasd\t");

    handle("jsadhlkajhdlkahdkajhdkaldmlasd\t\t");
  }
}
