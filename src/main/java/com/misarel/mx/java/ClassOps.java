package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.NonNull;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.miscUtil.OccurrenceCounter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public final class ClassOps {
    private ClassOps() {}

    public static final Func1<Class,String> GET_SIMPLE_NAME = new Func1<Class, String>() {
        @Override public String invoke(Class arg) { return arg.getSimpleName(); }
    };

    public static boolean isPublic(Class subject) {
        if (subject == null) throw new NullArgumentException("subject");
        return Modifier.isPublic(subject.getModifiers());
    }

    /**
     * Checks whether the specified class is an abstract type.
     * This method does not care whether the specified type is an interface or neither.
     * @param subject Subject {@link Class} to be evaluated.
     * @return Boolean value representing the result of the mentioned type evaluation logic.
     */
    public static boolean isAbstract(Class subject) {
        if (subject == null) throw new NullArgumentException("subject");
        return Modifier.isAbstract(subject.getModifiers());
    }

    private @Nullable static Constructor __getParameterlessConstructorNullable(Class subject) {
        try {
            // getConstructor finds public constructors only, so a non-public no-arg constructor
            // counts as absent.
            return subject.getConstructor();
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    public static boolean hasParameterlessConstructor(Class subject) {
        return __getParameterlessConstructorNullable(subject) != null;
    }

    /**
     * Checks whether the specified class can be instantiated (in a Java-pure manner) using a no-parameter constructor.
     * @param subject The subject class type to examine.
     * @return Boolean value representing the result of the evaluation logic.
     */
    public @PendingTests static boolean isInstantiateableWithoutArgs(Class subject) {
        if (subject == null) throw new NullArgumentException("subject");

        // Check for interface
        if (subject.isInterface()) return false;

        // Check for abstract
        if (isAbstract(subject)) return false;

        // Check for constructor
        if (!hasParameterlessConstructor(subject)) return false;

        return true;
    }

    /**
     * Creates a new instance of the specified class.
     * This call can only be performed using classes defining parameterless constructors (implicit or explicit).
     * This method will throw an exception if the specified class cannot be directly instantiated.
     * Validate the subject class using method {@link #isInstantiateableWithoutArgs(Class)} prior to calling.
     * @param type Type to instantiate.
     * @throws RuntimeException Contains a checked exception as its {@link Exception#getCause() cause}.
     */
    public static <T> T newInstanceOf(Class<? extends T> type) {
        try {
            // Only these two reflective failures are wrapped. An exception thrown by the
            // constructor itself propagates unwrapped, even a checked one.
            return type.newInstance();
        } catch (java.lang.InstantiationException ex) {
            throw new RuntimeException(ex);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    public @Nullable @PendingTests static <T> Class<T> tryGetForName(String className) {
        try {
            // The cast to Class<T> is unchecked. A wrong T surfaces later at the use site as a
            // ClassCastException.
            return (Class<T>) Class.forName(className);
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }

    /**
     * Cast-transforms the provided input using a tailored nullable assignment expression.
     * This call is satisfied by Java's-only generics feature, type-erasure, and is unwise to be considered for any serious
     * application-specific logic. You are strongly recommended to stick with Kotlin whenever generic type restoration
     * feature is needed.
     *
     * @param value Compile-time-confined value to cast.
     * @param <T> Target type which compile-time input value will be assigned into.
     * @return Target value cast-transformed into the targeted type.
     */
    @Deprecated
    public @Nullable static <T> T tryCast(@NonNull Object value) {
        if (value == null) throw new NullArgumentException("arg");
        // Erasure makes this cast unchecked. A type mismatch fails later, where the result is
        // used.
        return (T) value;
    }

    public @Nullable static <T> T tryCastTo(Class<T> type, @NonNull Object ref) {
        if (type == null) throw new NullArgumentException("type");
        if (ref == null) throw new NullArgumentException("ref");

        // Matches the runtime class and anything it extends or implements. A null result means the
        // object is not of that type.
        if (type.isAssignableFrom(ref.getClass())) {
            return type.cast(ref);
        }
        return null;
    }

    public static <T> void tryCastTo(Class<T> type, @NonNull Object ref, Action1<T> resultHandler) {
        T a = tryCastTo(type, ref);
        // The handler runs only when the cast succeeded.
        if (a != null) { resultHandler.invoke(a); }
    }

    @Deprecated
    public @Nullable static <T> T tryCastNullable(@Nullable Object value) {
        return value != null ? tryCast(value) : null;
    }
    public @Nullable static <T> T tryCastNullableTo(Class<T> type, @Nullable Object ref) {
        // A null ref yields null instead of the exception tryCastTo throws.
        return ref != null ? tryCastTo(type, ref) : null;
    }

    public static Class getFirstNonAnonymousInHierarchy(Class type) {
        // An anonymous class's superclass is the class it extends, or Object when it implements an
        // interface.
        while (type.isAnonymousClass()) { type = type.getSuperclass(); }
        return type;
    }

    private static String __composeDisplayNameFor(Class type) {
        if (type == null) throw new NullArgumentException("arg");

        String snippet;
        Class enclosingClass;
        Class firstNonAnonymousType = getFirstNonAnonymousInHierarchy(type);

        // An anonymous interface implementation resolves to Object, so a placeholder replaces
        // "Object". Its enclosing chain comes from the anonymous class itself.
        if (type.isAnonymousClass() && firstNonAnonymousType == Object.class) {
            enclosingClass = type.getEnclosingClass();
            snippet = "<UNIDENTIFIED ANONYMOUS CLASS>";
        }
        else {
            enclosingClass = firstNonAnonymousType.getEnclosingClass();
            snippet = firstNonAnonymousType.getSimpleName();
        }

        // Prefixes enclosing names outward, e.g. Leaf becomes Inner.Leaf, then Outer.Inner.Leaf.
        while (enclosingClass != null) {
            snippet = String.format("%s.%s", enclosingClass.getSimpleName(), snippet);
            enclosingClass = enclosingClass.getEnclosingClass();

        }
        return snippet;
    }

    /**
     * Each class's name is composed once and memoized. All access goes through
     * displayNameCache_syncLock because the table is shared static state.
     */
    private static final LazyInitStrictHashtable<Class,String> displayNameCache = LazyInitStrictHashtable.newInstanceWithValueInitFunc(new Func1<Class, String>() {
        @Override public String invoke(Class arg) { return __composeDisplayNameFor(arg); }
    });

    private static final Object displayNameCache_syncLock = new Object();

    public static String composeDisplayNameFor(Class type) {
        if (type == null) throw new NullArgumentException("arg");

        synchronized (displayNameCache_syncLock) { return displayNameCache.get(type); }
    }

    public static String composeDisplayNameWithInstanceNumberFor(Class type, OccurrenceCounter<Class> counter) {
        return composeDisplayNameFor(type) + " #" + counter.preIncrementCount(type);
    }

    public static String composeDisplayNameWithInstanceNumberFor(Class type) {
        return composeDisplayNameWithInstanceNumberFor(type, OccurrenceCounter.SharedClassInstanceCounter);
    }

    @PendingTests
    public static <T> boolean genericEquals(Class<? extends T> a, Class<? extends T> b) {
        if (a == null) throw new NullArgumentException("a");
        if (b == null) throw new NullArgumentException("b");

        // Unrelated classes are rejected with an exception rather than reported unequal. When they
        // are related, equality is identity.
        if (!a.isAssignableFrom(b)
        && !b.isAssignableFrom(a))
            throw new IllegalArgumentException("Either one or both of provided arguments is not derived from type-parameter 'T'.");

        return a == b;
    }

    public static boolean isAssignableAs(Class<?> targetType, Class subjectType) {
        return targetType.isAssignableFrom(subjectType);
    }
    public static boolean isAssignableAs(Class<?> targetType, Object subject) {
        if (subject == null) throw new NullArgumentException("subject");
        return isAssignableAs(targetType, subject.getClass());
    }

    private static Class[] __compileHierarchy_outputStartsWithRoot(Class subject) {
        if (subject == null) throw new NullArgumentException("subject");

        ArrayList<Class> superclasses = new ArrayList<>();
        // Walks getSuperclass until null. An interface, a primitive or Object yields a
        // single-element chain.
        while (true) {
            superclasses.add(subject);
            subject = subject.getSuperclass();
            if (subject == null) break;
        }

        Class[] output = new Class[superclasses.size()];
        for (int i = 0; i < output.length; i++) {
            // Reverses so index 0 is the root. For ArrayList this gives Object,
            // AbstractCollection, AbstractList, ArrayList.
            output[i] = superclasses.get(output.length - 1 - i);
        }

        return output;
    }

    public static ArrayList<Class> compileHierarchyTowardsRoot(Class subject) {
        Class[] val = __compileHierarchy_outputStartsWithRoot(subject);

        ArrayList<Class> output = new ArrayList<>();
        // Reverses again, so the list starts with the subject and ends with the root.
        for (int i = 0; i < val.length; i++) {
            output.add(val[val.length - 1 - i]);
        }

        return output;
    }

    @Deprecated public static boolean isAnnotationPresentInInheritedHierarchy(
            Class evaluatedClass,
            Class<? extends Annotation> targetedAnnotationClass) {

        return AnnotationOps.isPresent(targetedAnnotationClass, evaluatedClass, true);
    }

    public static @PendingTests Class findFirstCommonSuperclass(Class a, Class b) {
        Class[] a_classes = __compileHierarchy_outputStartsWithRoot(a);
        Class[] b_classes = __compileHierarchy_outputStartsWithRoot(b);

        int minLength = Math.min(a_classes.length, b_classes.length);
        // Both chains start at the root, so the entry before the first mismatch is shared. For
        // Integer and Long, [Object, Number, Integer] and [Object, Number, Long] differ at index
        // 2, giving Number.
        for (int i = 1; i < minLength; i++) {
            if (a_classes[i] != b_classes[i]) {
                return a_classes[i - 1];
            }
        }

        // No mismatch within the shorter chain means one class is an ancestor of the other, e.g.
        // Number and Integer give Number.
        return a_classes[minLength - 1];
    }
}
