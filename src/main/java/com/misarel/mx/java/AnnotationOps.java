/*
 * Looks up an annotation on a class, optionally walking up its superclass chain, and either
 * returns the annotation instance or reports whether it is present. The Object overloads reject a
 * null subject and then delegate using the subject's runtime class.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.lang.annotation.Annotation;

public final class AnnotationOps {

    private AnnotationOps() {}

    private static final boolean OPTIMIZE = true;

    @Nullable
    @PendingTests
    public static <T extends Annotation> T tryGet(
            Class<T> annotationType,
            Class subjectType,
            boolean qualifyBySuperClasses)
    {
        if (annotationType == null) throw new NullArgumentException("annotationType");
        if (subjectType == null) throw new NullArgumentException("subjectType");
        // In a do-while loop, continue jumps to the condition, which moves to the superclass. The
        // condition uses non-short-circuit &, so getSuperclass is always evaluated and assigned.
        // When qualifyBySuperClasses is false the loop stops after the first class; otherwise it
        // stops once getSuperclass returns null past the top of the chain.
        do {
            if (subjectType.isAnnotationPresent(annotationType) == false) continue;
            return (T) subjectType.getAnnotation(annotationType);
        } while ((subjectType = subjectType.getSuperclass()) != null & qualifyBySuperClasses);
        return null;
    }

    @Nullable
    public static <T extends Annotation> T tryGet(
            Class<T> annotationType,
            Object subject,
            boolean qualifyBySuperClasses)
    {
        if (subject == null) throw new NullArgumentException("subject");
        return tryGet(annotationType, subject.getClass(), qualifyBySuperClasses);
    }

    public static boolean isPresent(
            Class<? extends Annotation> annotationType,
            Class subjectType,
            boolean qualifyBySuperClasses)
    {
        if (annotationType == null) throw new NullArgumentException("annotationType");
        if (subjectType == null) throw new NullArgumentException("subjectType");
        // Same walk as tryGet, but it stops at the first class carrying the annotation and returns
        // true there.
        do {
            if (subjectType.isAnnotationPresent(annotationType)) return true;
        } while ((subjectType = subjectType.getSuperclass()) != null & qualifyBySuperClasses);
        return false;
    }

    public static boolean isPresent(
            Class<? extends Annotation> annotationType,
            Object subject,
            boolean qualifyBySuperClasses)
    {
        if (subject == null) throw new NullArgumentException("subject");
        return isPresent(annotationType, subject.getClass(), qualifyBySuperClasses);
    }
}
