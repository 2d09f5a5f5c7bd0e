/*
 * Prints whether an array from ArrayOps.newFromVarArgs is non-null and its length, for two
 * elements and for an empty array.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.StringOps;

final class ZeroArgVarArgsTest
{
  private static <T> void evaluate(final T[] subject)
  {
    System.out.println(StringOps.formatCSharpStyle("evaluate(...) ---- subject != null >> {0} -- subject.length >> {1}"
            , (subject != null)
            , (subject != null) ? subject.length : null));
  }

  public static void main(final String[] args)
  {
    evaluate(ArrayOps.newFromVarArgs("asdfgh", "jhgfdesw"));
    evaluate(ArrayOps.newFromVarArgs(new String[0]));
  }
}
