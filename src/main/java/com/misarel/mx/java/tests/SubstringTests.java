/*
 * Feeds strings through StringOps.removeLastCharIfPresentFrom with '.', printing each result in
 * quotes, or the exception's simple name if it throws.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.StringOps;

final class SubstringTests
{
  private static void evaluate(final String... inputs)
  {
    final StringBuilder builder = new StringBuilder();

    for (int ii = 0; ii < inputs.length; ++ii) {
      // The newline goes only between entries, and print adds none at the end.
      if (ii > 0) {
        builder.append("\n");
      }
      builder.append("Evaluating \"" + inputs[ii] + "\"...");
      builder.append("\nRESULT: ");

      try {
        builder.append("\"" + StringOps.removeLastCharIfPresentFrom(inputs[ii], '.') + "\"");
      } catch (Exception ex) {
        builder.append(ex.getClass().getSimpleName());
      }
    }

    System.out.print(builder);
  }

  public static void main(String[] args)
  {
    // The empty string and the lone "." cover the edge cases.
    evaluate(
              "asdfg."
            , "asdfg"
            , ""
            , "."
    );
  }
}
