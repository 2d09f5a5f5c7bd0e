/*
 * Builds two timestamps, b from a plus a 2.0-hour TimeSpan, and prints exact equality followed by
 * equalsAtResolution at minutes, hours and days.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.time.TimeSpan;
import com.misarel.mx.java.time.Timestamp;

final class TimestampTests
{
  public static void main(final String[] args)
  {
    // now() changes per run, so the printed timestamps differ each time; only the 2.0-hour offset
    // between them is fixed.
    final Timestamp a = Timestamp.now();
    final Timestamp b = a.after(TimeSpan.fromUnit(TimeUnit.HOURS, 2.0));

    evaluateEquals(a, b);
    evaluateEqualsAtResolution(TimeUnit.MINUTES, a, b);
    evaluateEqualsAtResolution(TimeUnit.HOURS, a, b);
    evaluateEqualsAtResolution(TimeUnit.DAYS, a, b);
  }

  private static void evaluateEquals(final Timestamp a, final Timestamp b)
  {
    final StringBuilder builder =
        new StringBuilder()

        .append("evaluateEquals(...)\n")

        .append("\ta: " + a + "\n")
        .append("\tb: " + b + "\n")

        .append("\t>> " + a.equals(b) + "\n")

    ;

    System.out.print(builder);
  }

  /**
   * Same layout as evaluateEquals, with the resolution added, so the four outputs line up for
   * comparison.
   */
  private static void evaluateEqualsAtResolution(final TimeUnit resolution, final Timestamp a, final Timestamp b)
  {
    final StringBuilder builder =
        new StringBuilder()

        .append("evaluateEqualsAtResolution(...)\n")

        .append("\tres: " + resolution + "\n")
        .append("\ta: " + a + "\n")
        .append("\tb: " + b + "\n")

        .append("\t>> " + a.equalsAtResolution(resolution, b) + "\n")

    ;

    System.out.print(builder);
  }
}
