/*
 * Prints what Java reflection reports about the first implemented interface, and its type
 * argument, for several Action1 and Action implementations: a lambda, anonymous classes with and
 * without a type argument, and a named nested class. main runs each instance through evaluate,
 * which reads type argument 0 and then calls _inspectInstanceType for a longer dump. It then
 * passes the Action1 instances to _inspectGenericAction1Type, which prints what
 * ActionOps.forceGetGenericTypeParam returns. Reflective lookups run inside printlnSafe or a try
 * block, so a failing case prints an "ERROR --" line and the run goes on.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.vecmath.Vector2f;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

final class ParameterTypeAcquisitionTests
{
  /**
   * A named class keeps the Action1<Vector2f> type argument in its class signature, so
   * getGenericInterfaces reports a ParameterizedType for it.
   */
  private static final class ConcreteVectorHandler implements Action1<Vector2f>
  {
    public void invoke(final Vector2f vec) { }
  }

  private static Type getGenericTypeParam(final Class<?> type, final int typeParamIndex)
  {
    // Uses only the first declared interface and assumes it is parameterized. A raw or non-generic
    // interface comes back as a plain Class, so the cast throws ClassCastException. An index past
    // the argument count throws ArrayIndexOutOfBoundsException.
    return ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getActualTypeArguments()[typeParamIndex];
  }

  private static void evaluate(final String typeLabel,
                               final Object instance,
                               final int    typeParamIndex)
  {
    final Class<?> type = instance.getClass();

    String genericTypeStr;
    try {
      genericTypeStr = getGenericTypeParam(type, typeParamIndex).toString();
    } catch (final Exception ex) {
      // The failure becomes the printed result, so an instance without a readable type argument
      // doesn't stop the remaining cases.
      genericTypeStr = "ERROR -- '" + ex.getClass().getSimpleName() + "' was thrown; \"" + ex.getMessage() + "\"";
    }

    System.out.println(StringOps.formatCSharpStyle("evaluate(...) -- [type: {0}, typeParamIndex: {1}] --> {2}", typeLabel, typeParamIndex, genericTypeStr));

    _inspectInstanceType(instance);
  }

  /**
   * valueFunc runs inside the try, so exceptions thrown while computing the value are caught.
   * Errors are not caught, and a null value or message prints as "null".
   */
  private static void printlnSafe(final String       prefix,
                                  final Func<Object> valueFunc)
  {
    Object value;
    try {
      value = valueFunc.invoke();
    } catch (final Exception ex) {
      value = "ERROR -- '" + ex.getClass().getSimpleName() + "' was thrown; \"" + ex.getMessage() + "\"";
    }

    System.out.println(prefix + ": " + value);
  }

  public static void main(final String[] args)
  {
    final Action1<Vector2f> lambdaActionVector = (final Vector2f val) -> {  };
    final Action1<Vector2f> canonicalAction = new Action1<Vector2f>()
    {
      public void invoke(final Vector2f val) { }
    };

    final ConcreteVectorHandler concreteVectorHandler = new ConcreteVectorHandler();

    // Raw Action1, so invoke takes Object and the class records its interface without a type
    // argument.
    final Action1 anonymousVectorlessAction = new Action1()
    {
      public void invoke(final Object obj) { }
    };

    final Action anonymousSimpleAction = new Action()
    {
      public void invoke() { }
    };

    // Action instances only go through evaluate, because _inspectGenericAction1Type requires an
    // Action1.
    final Action lambdaSimpleAction = () -> { };

    evaluate("Lambda 'Action1<Vector2f>'", lambdaActionVector, 0);
    evaluate("Anonymous 'Action1'", anonymousVectorlessAction, 0);
    evaluate("Anonymous 'Action1<Vector2f>'", canonicalAction, 0);

    evaluate("'ConcreteVectorHandler' implements 'Action1<Vector2f>'", concreteVectorHandler, 0);

    evaluate("Anonymous 'Action'", anonymousSimpleAction, 0);
    evaluate("Lambda 'Action'", lambdaSimpleAction, 0);

    System.out.println();
    System.out.println();
    System.out.println();

    _inspectGenericAction1Type("Lambda 'Action1<Vector2f>'", lambdaActionVector);
    _inspectGenericAction1Type("Anonymous 'Action1'", anonymousVectorlessAction);
    _inspectGenericAction1Type("Anonymous 'Action1<Vector2f>'", canonicalAction);

    _inspectGenericAction1Type("'ConcreteVectorHandler' implements 'Action1<Vector2f>'", concreteVectorHandler);
  }

  private static void _inspectInstanceType(final Object instance)
  {
    final Class<?> type = instance.getClass();


    System.out.println("_inspectType(...)");

    // This is always java.lang.Class; the next line prints the instance's own class.
    printlnSafe("type.getClass()", () -> type.getClass());
    printlnSafe("type.toString()", () -> type);

    // Printing the runtime class of the generic interface shows whether it is a Class or a
    // ParameterizedType before the casts below are tried.
    printlnSafe("type.getGenericInterfaces()[0].getClass()", () -> type.getGenericInterfaces()[0].getClass());
    printlnSafe("type.getGenericInterfaces()[0].toString()", () -> type.getGenericInterfaces()[0]);

    printlnSafe("ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getClass()"
                , () -> ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getClass());

    printlnSafe("ParameterizedType.class.cast(type.getGenericInterfaces()[0]).toString()"
                , () -> ParameterizedType.class.cast(type.getGenericInterfaces()[0]).toString());

    printlnSafe("ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getRawType().getClass()"
                , () -> ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getRawType().getClass());
    printlnSafe("ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getRawType().toString()"
                , () -> ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getRawType().toString());

    printlnSafe("ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getActualTypeArguments()[0].getClass()"
                , () -> ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getActualTypeArguments()[0].getClass());
    printlnSafe("ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getActualTypeArguments()[0].toString()"
                , () -> ParameterizedType.class.cast(type.getGenericInterfaces()[0]).getActualTypeArguments()[0].toString());

    // Type arguments are erased, so these casts check only the raw Action1 type. Both lines print
    // true for any Action1 instance, even when the argument differs. An instance that isn't an
    // Action1 throws ClassCastException, which printlnSafe reports.
    printlnSafe("Cast-able to 'Action1<Vector2f>'", () -> Boolean.toString( (Action1<Vector2f>) instance != null ));
    printlnSafe("Cast-able to 'Action1<String>'", () -> Boolean.toString( (Action1<String>) instance != null ));

    printlnSafe("(get type interfaces)"
                , () -> ArrayOps.elementsToStringSeparatedBy(", ", type.getInterfaces(), (Class<?> subject) -> "'" + subject + "'"));

    printlnSafe("(get type generic interfaces)"
                , () -> ArrayOps.elementsToStringSeparatedBy(", ", type.getGenericInterfaces(), (Type subject) -> "'" + subject + "'"));

    // The isAssignableFrom guard keeps non-Action1 instances away from ActionOps; they print false
    // or null instead.
    printlnSafe("(can determine 'Action1' generic type-param)", () -> Action1.class.isAssignableFrom(type) ? ActionOps.canDetermineGenericTypeParamOf(Action1.class.cast(instance)) : false);

    printlnSafe("(try get 'Action1' generic type-param)", () -> Action1.class.isAssignableFrom(type) ? ActionOps.tryGetGenericTypeParamOf(Action1.class.cast(instance)) : null);

    System.out.println();
  }

  /**
   * T is inferred per call, so the raw anonymous instance is accepted through an unchecked
   * conversion.
   */
  private static <T> void _inspectGenericAction1Type(final String label, final Action1<T> instance)
  {
    System.out.println("_inspectGenericAction1Type(...)");

    printlnSafe("label", () -> label);

    printlnSafe("(force-get generic type-param)", () -> ActionOps.forceGetGenericTypeParam(instance));

    System.out.println();
  }
}
