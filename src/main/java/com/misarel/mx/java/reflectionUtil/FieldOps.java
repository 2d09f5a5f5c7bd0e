package com.misarel.mx.java.reflectionUtil;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.markerAnnotations.NonNull;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.lang.reflect.Field;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Static reflection helpers only. The private constructor prevents instances.
 */
public final
class FieldOps {
    private FieldOps() {
    }

    /***
     * Traverse object-hierarchy starting from 'klass' upwards (towards {@link Object}) to locate a field by its name 'f'.
     * <p>NOTE: Zero assumptions are made about the field's modifiers/etc.</p>
     * @param klass The class type to inspect fields of.
     * @param f Field name.
     * @return The field info, if found at some point in the inspected type-hierarchy.
     * @throws NoSuchFieldException The field was not found.
     */
    public static
    Field findDeclaredFieldInClassHierarchy
    (
        final Class klass,
        final String f
    ) throws NoSuchFieldException {
        Field field = null;

        /**
         * Starting at the context of '{@code klass}', search upwards through <em>its</em> super-classes in an attempt to
         * acquire a valid-reference to a {@link Field} named '{@code f}'.
         */
        Class targetClass = klass;

        // getDeclaredField only sees fields declared in that exact class, so a miss steps to the
        // superclass. The nearest declaration wins, which means a subclass field shadows a base
        // field of the same name. An interface has no superclass, so the search ends after it.
        do {
            try {
                field = targetClass.getDeclaredField(f);
            } catch (final NoSuchFieldException e) {
                if (targetClass != Object.class) {
                    targetClass = targetClass.getSuperclass();
                } else {
                    targetClass = null;
                }
            }
        } while (field == null && targetClass != null);

        // Only the field name is reported, not the classes searched.
        if (field == null) {
            throw new NoSuchFieldException(f);
        }

        return field;
    }

    /**
     * @param obj Object to extract field value from.
     * @param f Field name (public fields only).
     * @param <T> Type of value.
     * @return Value of 'f' for {@link Object} 'obj'.
     * @deprecated Legacy accessor.
     */
    @Deprecated
    public static
    <T> T getValueFrom__legacy
    (
        final Object obj,
        final String f
    ) {
        try {
            // getField sees public fields only, including inherited ones. Both checked failures
            // are rethrown unchecked with the original as cause.
            return (T) obj.getClass().getField(f).get(obj);
        } catch (final NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /***
     * Starting at object 'o', walk through every sub-object pointed to by the field-path specified.
     * @param f The chain of field names to traverse for 'o'.
     * @param o Base object to start looking in ('f' must be a supported field-path for this object-type).
     * @param <T> The type of field being located.
     * @return Value of the last field in the path.
     * @throws Exception on failure, including a null-reference met before the last field.
     */
    @SuppressWarnings("unchecked")
    public static
    <T> T getNestedValue(Object o, final String... f) throws Exception {
        // An empty path returns 'o' unchanged, even when it is null. A null value is only rejected
        // when another field still has to be read from it. For example, (a, "b", "c") yields
        // a.b.c, and fails if a.b is null.
        for (final String strNestedField : f) {
            Objects.requireNonNull(o, "Target object is null while looking for fields " + StringUtils.join(f, ","));
            // The 'true' flag forces access, so private fields can be read too.
            o = FieldUtils.readField(o, strNestedField, true);
        }

        return (T) o;
    }

    /***
     * Access the value of a runtime-type- or static-reflected field (by name).
     * @param klass The {@link Class} in (or above) which 'field' is <em>declared</em>.
     *              <p>NOTE: Must be equal to, or a super-type of 'o''s static type.</p>
     * @param o (optional) The object to lookup a field-value for; a null-reference if accessing a field defined for 'klass' as
     *          a declared static field.
     * @param field The field to lookup a value for.
     * @param handler A callback invoked if the value of 'field' could not be obtained; without it, an exception is thrown instead.
     * @param <TField> The value-type being returned.
     * @return The value of (named) field 'field' associated with object 'o'; or, null if it could not be obtained and 'handler' was given.
     */
    public static
    <TTarget, TField> TField getValueFrom
    (
        final Class<? super TTarget> klass,
        @Nullable final TTarget o,
        final String field,
        @Nullable final Action1<Exception> handler
    ) {
        try {
            final Field f = findDeclaredFieldInClassHierarchy(klass, field);

            // The previous accessibility is captured so the finally block can put it back.
            // Otherwise a Field shared by later callers would be left accessible.
            final boolean bWasAccessibleBefore = f.isAccessible();
            f.setAccessible(true);

            try {
                @Nullable final
                Object value = f.get(o);

                // The cast is unchecked. A wrong TField only fails as a ClassCastException where
                // the caller assigns the result.
                return value == null ? null  // Convert return-type for object.
                     : (TField) value       // Unbox/cast return value for generic callers.
                     ;
            } finally {
                /**
                 * Make sure to restore the accessibility-state of 'f' regardless of exception or other error
                 * that may occur in the previous block.
                 */
                f.setAccessible(bWasAccessibleBefore);
            }
        } catch (final NoSuchFieldException | IllegalAccessException e) {
            // Only lookup and access failures reach the handler. A null 'o' for an instance field,
            // or an object of the wrong type, still throws out of this method.
            if (handler == null) {
                throw new RuntimeException(e);
            } else {
                handler.invoke(e);
                return null;
            }
        }
    }

    /***
     * @see {@link FieldOps#getValueFrom(Class, Object, String, Action1)}.
     */
    public static
    <TTarget, TField> TField getValueFrom
    (
        final Class<? super TTarget> klass,
        @Nullable final TTarget o,
        final String field
    ) {
        return getValueFrom(klass, o, field, null);
    }

    /**
     * @see {@link FieldOps#getValueFrom(Class, Object, String, Action1)}.
     */
    public static
    <TField> TField getValueFrom
    (
        @NonNull final Object o,
        final String field,
        @Nullable final Action1<Exception> handler
    ) {
        // The runtime class is used, so fields declared by the subclass of 'o' are found. 'o' must
        // not be null, because getClass is called on it.
        return getValueFrom((Class<Object>) o.getClass(), o, field, handler);
    }

    /**
     * @see {@link FieldOps#getValueFrom(Class, Object, String, Action1)}.
     */
    public static
    <TField> TField getValueFrom
    (
        @NonNull final Object o,
        final String field
    ) {
        return getValueFrom(o, field, null);
    }

    /**
     * Change the value of a field by name.
     * @param klass Type to search for field 'f' in; note that 'f' is directly resolved from this class only (no upwards-traversals are done).
     * @param o The object to change the value of 'f' in; generally, an instance of 'klass', when altering the value of non-static fields.
     *          <p>NOTE: May be null when altering the value of static fields (no object-instance is needed).</p>
     * @param f The field to replace; the field-to-replace must be declared by @param klass; won't check super-classes for this field's declaration.
     * @param newFieldValue The replacing value.
     * @param <T> Type of holding class.
     * @param <U> Value type of field being changed.
     */
    public static
    <T, U> void setValueOf
    (
        final Class<T> klass,
        final T o,
        final String f,
        final U newFieldValue,
        @Nullable final Action1<Exception> handler
    ) {
        // Unlike getValueFrom, only 'klass' itself is searched. A field inherited from a
        // superclass is reported as missing.
        try {
            final Field field = klass.getDeclaredField(f);

            final boolean bWasAccessibleBefore = field.isAccessible();
            field.setAccessible(true);

            try {
                field.set
                (
                    o            ,
                    newFieldValue
                );
            } finally {
                field.setAccessible(bWasAccessibleBefore);
            }
        } catch (final NoSuchFieldException e) {
            if (handler == null) {
                throw new RuntimeException(e);
            } else {
                // With a handler, failures are swallowed after it runs, so the caller cannot tell
                // whether the value was set.
                handler.invoke(e);
            }
        } catch (final IllegalAccessException e) {
            if (handler == null) {
                throw new RuntimeException(e);
            } else {
                handler.invoke(e);
            }
        }
    }
}
