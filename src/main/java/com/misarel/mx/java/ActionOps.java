/*
 * Static helpers for the Action interfaces. They read the type argument an Action1 implementation
 * declares, invoke actions while tolerating null, run actions in order over several actions or
 * arguments, split arguments into batches, and combine actions into one. The reflective pair look
 * only at the interfaces the runtime class implements directly, pairing getInterfaces with
 * getGenericInterfaces by index. forceGetGenericTypeParam is built on both.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.extension.ActionRef;
import com.misarel.mx.java.elements.extension.ActionRef1;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.UnexpectedScenarioException;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public final class ActionOps {

    private ActionOps() {}

    /**
     * Returns true when the subject's runtime class directly implements an Action1-compatible
     * interface in parameterized form, such as a class declared as implementing Action1<String>.
     * Interfaces inherited through a superclass are not examined.
     */
    public static boolean canDetermineGenericTypeParamOf(Action1 subject) {
        if (subject == null) throw new NullArgumentException("subject");

        Class aType = subject.getClass();

        Class[] interfaces = aType.getInterfaces();

        for (int iInterface = 0; iInterface < interfaces.length; iInterface++) {

            if (Action1.class.isAssignableFrom(interfaces[iInterface]) == false) continue;

            // getGenericInterfaces lists the same interfaces in the same order as getInterfaces,
            // so the shared index picks the generic form of the matched interface.
            Type subjectType = aType.getGenericInterfaces()[iInterface];

            // A raw implementation yields a plain Class here, not a ParameterizedType, and is
            // skipped.
            if (ParameterizedType.class.isAssignableFrom(subjectType.getClass()) == false) continue;
            return true;
        }
        return false;
    }

    @Nullable
    public static Class tryGetGenericTypeParamOf(Action1 subject) {
        if (subject == null) throw new NullArgumentException("subject");

        Class aType = subject.getClass();

        Class[] interfaces = aType.getInterfaces();
        for (int iInterface = 0; iInterface < interfaces.length; iInterface++) {
            if (Action1.class.isAssignableFrom(interfaces[iInterface]) == false) continue;

            Type subjectType = aType.getGenericInterfaces()[iInterface];

            ParameterizedType aParamType = ClassOps.tryCastTo(ParameterizedType.class, subjectType);

            if (aParamType == null) continue;

            // The first type argument is cast to Class, which assumes it names a plain class
            // rather than a type variable or a nested parameterized type.
            return (Class) aParamType.getActualTypeArguments()[0];
        }
        return null;
    }

    @Deprecated
    @PendingTests
    public static <T> Class<T> forceGetGenericTypeParam(Action1<T> subject) {

        {
            if (subject == null) throw new NullArgumentException("subject");
        }
        // When the subject's type argument cannot be read, a local anonymous Action1<Object> is
        // inspected instead, so the method returns Object.class rather than null.
        Action1<T> correctedSubject = !canDetermineGenericTypeParamOf(subject)
                ? (Action1<T>) new Action1<Object>() { @Override public void invoke(Object arg) {} }
                : subject;
        return tryGetGenericTypeParamOf(correctedSubject);
    }

    public static void invokeNullSafe(@Nullable Action instance) {
        if (instance != null)
            instance.invoke();
    }

    /**
     * Null tolerance applies twice: once for a null ref and again for a null action returned by
     * value().
     */
    public static void invokeNullSafe(@Nullable ActionRef target) {
        if (target != null)
            invokeNullSafe(target.value());
    }

    public static <T> void invokeNullSafe(@Nullable Action1<T> instance, T arg) {
        if (instance != null)
            instance.invoke(arg);
    }

    public static <T> void invokeNullSafe(@Nullable ActionRef1<T> target, T arg) {
        if (target != null)
            invokeNullSafe(target.value(), arg);
    }

    public static <T1, T2> void invokeNullSafe(@Nullable Action2<T1, T2> instance, T1 arg1, T2 arg2) {
        if (instance != null)
            instance.invoke(arg1, arg2);
    }

    /** Invoke sequentially. */
    public static <T> void invokeSequentially(final Action1<T>[] array, T arg) {
        for (int i = 0; i < array.length; i++) {
            array[i].invoke(arg);
        }
    }

    /** Invoke sequentially. */
    public static <T> void invokeSequentially(final Iterable<Action1<T>> _this, T arg) {
        for (Action1<T> action : _this) {
            action.invoke(arg);
        }
    }

    /**
     * Invokes first, then second, then each element of additional, all with the same argument.
     */
    public static <T> void invokeSequentiallyWithArg(
            T arg,
            Action1<T> first,
            Action1<T> second,
            Action1<T>... additional)
    {
        first.invoke(arg);
        second.invoke(arg);
        invokeSequentially(additional, arg);
    }

    /**
     * Applies one action to two or more arguments in the order they are given.
     */
    public static <T> void invokeSequentially(
            Action1<T> _this,
            T firstArg,
            T secondArg,
            T... additionalArgs)
    {
        _this.invoke(firstArg);
        _this.invoke(secondArg);
        for (int i = 0; i < additionalArgs.length; i++) {
            _this.invoke(additionalArgs[i]);
        }
    }

    /**
     * Splits args into consecutive batches of at most maxBatchSize. For example, five args with
     * size 2 give [a,b], [c,d] and then [e].
     */
    @PendingTests
    public static <T> void invokeWithArgBatches(
            Class<T> argClass,
            Action1<Iterable<T>> _this,
            T[] args,
            int maxBatchSize)
    {
        {
            if (maxBatchSize < 1) throw new ArgumentOutOfBoundsException("maxBatchSize");
        }

        ArrayList<T> batch = new ArrayList<>();
        int iInBatch = 0;

        for (T arg : args) {

            batch.add(arg);
            if ((++iInBatch) < maxBatchSize) continue;

            // The same list instance is passed to every invocation and cleared right after it
            // returns, so the action must not keep a reference to it beyond the call.
            _this.invoke(batch);
            batch.clear();
            iInBatch = 0;
        }

        // Remaining partial batch
        if (!batch.isEmpty()) _this.invoke(batch);
    }

    @Nullable
    public static Action combine(@Nullable Action a, @Nullable Action b) {
        // Chooses by which arguments are non-null: null when both are null, the single non-null
        // action unchanged, or a new action that runs a and then b.
        switch (BoolComparison.evaluate(a != null, b != null)) {
            case NEITHER:
                return null;
            case A:
                return a;
            case B:
                return b;
            case AB: {
                return ()-> {
                    a.invoke();
                    b.invoke();
                };
            }
            default:
                throw new UnexpectedScenarioException();
        }
    }

    /** Returns an Action1 that in turn invokes each of two other Action1 instances when invoked. */
    @Nullable
    public static <T> Action1<T> combine(@Nullable Action1<T> a, @Nullable Action1<T> b) {
        switch (BoolComparison.evaluate(a != null, b != null)) {
            case NEITHER:
                return null;
            case A:
                return a;
            case B:
                return b;
            case AB: {
                return arg -> {
                    a.invoke(arg);
                    b.invoke(arg);
                };
            }
            default:
                throw new UnexpectedScenarioException();
        }
    }

    /**
     * The returned action iterates the iterable anew on each invocation, so later changes to the
     * iterable take effect.
     */
    public static <T> Action1<T> combine(final Iterable<Action1<T>> iterable) {
        return new Action1<T>() {
            @Override
            public void invoke(T arg) {
                ActionOps.invokeSequentially(iterable, arg);
            }
        };
    }

    public static void invokeAll(Iterable<Action> collection) {
        for (Action a : collection) {
            a.invoke();
        }
    }

    /**
     * All actions run before clearing; if one throws, the remaining actions are skipped and the
     * collection is not cleared.
     */
    public static void invokeAllThenClear(Collection<Action> collection) {
        invokeAll(collection);
        collection.clear();
    }
}
