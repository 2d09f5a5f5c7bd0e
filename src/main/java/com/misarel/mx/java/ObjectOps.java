/*
 * Static helpers for null-tolerant string conversion, ordered hash-code combination, equality
 * checks, class-based dispatch, first-non-null selection and deep cloning through Java
 * serialization. Each computeHashCodeFor* method folds its values through one private step that
 * multiplies the running value by 31 and adds the next hash, with null counting as zero. Deep
 * cloning writes the object into a private growable byte buffer and reads it back through a
 * private input stream that wraps that same array. Class-based dispatch goes through
 * InstanceClassSwitchStatement, a chainable object on which at most one handler runs per instance.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ObjectOps
{
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CompareWithEqualsMethod {}
    
    /**
     * Private, so the class only serves as a holder for static members.
     */
    private ObjectOps()
    {
    }
    
    //[REGION] Elements:
    
    private final static boolean ALLOW_ASSERTIONS = false;
    
    /**
     * Starting value of every fold; with zero, a single value's combined hash is 0*31 +
     * x.hashCode(), which is its own hash.
     */
    private final static int HASH_CODE_BASE = 0;
    
    /**
     * Factor applied to the running hash before each next contribution, so the order of values
     * changes the result: (a, b) and (b, a) generally differ.
     */
    private final static int HASH_CODE_MULT = 31;
    
    /**
     * Text returned by the tryToString overloads that take no default when the subject is null.
     */
    public static final String NULL_REFERENCE_TO_STRING_RESULT = "<NULL>";
    
    public static final Func1<Object, String> TO_STRING = new Func1<Object, String>()
    {
        @Override
        public String invoke(final Object arg)
        {
            // String concatenation turns a null argument into the text "null" instead of throwing,
            // so this function accepts null.
            return arg + "";
        }
    };
    
    /**
     * Unlike TO_STRING, this dereferences its argument, so a null argument throws
     * NullPointerException.
     */
    @SuppressWarnings("unused")
    public static final Func1<Object, String> GET_SIMPLE_CLASS_NAME = new Func1<Object, String>()
    {
        @Override
        public String invoke(final Object arg)
        {
            return arg.getClass().getSimpleName();
        }
    };
    
    //[ENDREGION]
    
    //[REGION] Methods:
    
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getClassWithTypeParam(final Object subject)
    {
        if (subject == null) throw new NullArgumentException("subject");
        
        // Unchecked cast: the Class is typed with whatever T the caller infers, with no check
        // against the runtime class.
        return (Class<T>) subject.getClass();
    }
    
    /**
     * Adapts the Object-typed TO_STRING to any element type, so null elements also yield "null".
     */
    public static <T> Func1<T, String> createGenericToStringFunc()
    {
        return new Func1<T, String>()
        {
            @Override
            public String invoke(final T arg)
            {
                return TO_STRING.invoke(arg);
            }
        };
    }
    
    public static <T> String tryToString(final @Nullable T subject, final Func1<T, String> toStringFunc, final String defaultOutput)
    {
        if (toStringFunc == null) throw new NullArgumentException("toStringFunc");
        
        // Active only when ALLOW_ASSERTIONS is true: warns when a non-null subject prints the same
        // text as the default, which would make its output indistinguishable from the null case.
        if (ALLOW_ASSERTIONS && (subject != null) && subject.toString().equals(defaultOutput))
        {
            Logger.DIRECT.w(ObjectOps.class, "subject.toString().equals(defaultOutput)");
        }
        
        // The conversion function is only called for a non-null subject, so it never has to handle
        // null itself.
        return (subject != null) ? toStringFunc.invoke(subject) : defaultOutput;
    }
    
    public static String tryToString(final @Nullable Object subject, final String defaultOutput)
    {
        // Uses the subject's own toString, which is reached only for non-null subjects.
        return tryToString(subject, Object::toString, defaultOutput);
    }
    
    public static <T> String tryToString(final @Nullable T subject, final Func1<T, String> toStringFunc)
    {
        return tryToString(subject, toStringFunc, NULL_REFERENCE_TO_STRING_RESULT);
    }
    
    public static String tryToString(final @Nullable Object subject)
    {
        return tryToString(subject, Object::toString, NULL_REFERENCE_TO_STRING_RESULT);
    }
    
    public static int tryHashCode(final @Nullable Object subject)
    {
        // Null hashes to zero, which is the contribution a null value makes in every combined hash
        // below.
        return (subject != null) ? subject.hashCode() : 0;
    }
    
    public static int computeHashCodeFor(final Object subject)
    {
        return applyHashCodeContributionTo(HASH_CODE_BASE, subject);
    }
    
    public static int computeHashCodeFor(final Object first, final Object second)
    {
        // Example: hashes 2 and 3 give (0*31 + 2)*31 + 3 = 65.
        return applyHashCodeContributionTo(applyHashCodeContributionTo(HASH_CODE_BASE, first), second);
    }
    
    public static int computeHashCodeFor(final Object first, final Object second, final Object third)
    {
        return applyHashCodeContributionTo(applyHashCodeContributionTo(applyHashCodeContributionTo(HASH_CODE_BASE, first), second), third);
    }
    
    public static int computeHashCodeFor(
            final Object first, final Object second, final Object third, final Object fourth)
    {
        return applyHashCodeContributionTo(
                applyHashCodeContributionTo(
                        applyHashCodeContributionTo(
                                applyHashCodeContributionTo(HASH_CODE_BASE, first), second), third), fourth);
    }
    
    public static int computeHashCodeFor(
            final Object first, final Object second, final Object third, final Object fourth, final Object fifth)
    {
        return applyHashCodeContributionTo(
                applyHashCodeContributionTo(
                        applyHashCodeContributionTo(
                                applyHashCodeContributionTo(
                                        applyHashCodeContributionTo(HASH_CODE_BASE, first), second), third), fourth), fifth);
    }
    
    /**
     * Same fold in iteration order; an empty iterable gives HASH_CODE_BASE, and a null iterable
     * throws NullPointerException from the for-each loop.
     */
    public static int computeHashCodeForIterableElements(final Iterable<Object> elements)
    {
        int hashCode = HASH_CODE_BASE;
        
        for (final Object nextElement : elements)
        {
            hashCode = applyHashCodeContributionTo(hashCode, nextElement);
        }
        
        return hashCode;
    }
    
    /**
     * Gives the same result as the fixed-arity overloads for the same values, e.g.
     * computeHashCodeForVarArgs(a, b) equals computeHashCodeFor(a, b); a null array is treated as
     * empty by the helper.
     */
    public static int computeHashCodeForVarArgs(final Object... elements)
    {
        return applyVarArgsHashCodeContributionTo(HASH_CODE_BASE, elements);
    }
    
    public static <T> boolean equals(final @Nullable T first, final @Nullable T second)
    {
        // Two nulls are equal, one null against a value is not, otherwise the first value's equals
        // decides.
        return (first == null) ? (second == null) : first.equals(second);
    }
    
    @Deprecated
    public static <T> boolean equalsRefSafe(final T first, final T second)
    {
        // Same logic as equals(first, second).
        return (first == null) ? (second == null) : first.equals(second);
    }
    
    /**
     * Returns true for two nulls and false when only one is null. Examples for two non-null
     * values: Integer 5 and Integer 5 are equal through equals, while two separately built
     * instances of a class without CompareWithEqualsMethod are equal only if they are the same
     * instance.
     */
    public static <T> boolean genericEquals(final @Nullable T first, final @Nullable T second)
    {
        //Implementation notes:
        // #. Boxed primitive and String values are compared via 'equals()'.
        // #. Any other values are compared via 'equals()' only when both classes carry 'CompareWithEqualsMethod'
        //    in their inherited hierarchy; otherwise they are compared by reference.
        
        if (ALLOW_ASSERTIONS)
        {
            final AnonymousLogger debugger = Logger.DIRECT;
            
            // In the AB case, when the two runtime classes share only Object as a common
            // superclass, a warning carrying the current stack trace is logged; comparison then
            // proceeds as usual.
            switch (BoolComparison.evaluate(first != null, second != null))
            {
                case AB:
                    if (ClassOps.findFirstCommonSuperclass(first.getClass(), second.getClass()) == Object.class)
                    {
                        debugger.w(ObjectOps.class, "Possible unintended Object-vs-Object " +
                                "comparison at:\n" + ThreadOps.currentStackTraceToMultiLineString());
                    }
                    
                    break;
                
                default:
                    break;
            }
        }
        
        if (first == null)
        {
            return (second == null);
        }

        //...first != null..
        //...second == null:
        else if (second == null)
        {
            return false;
        }
        
        //...first != null
        //...second != null:
        else
        {
            // Only the first value's type is tested; equals of these types returns false for a
            // second value of another type, e.g. Integer 1 against Long 1.
            if ((first instanceof Integer) || (first instanceof Long) || (first instanceof Boolean) ||
                (first instanceof Character) || (first instanceof String) || (first instanceof Float) ||
                (first instanceof Double))
            {
                return first.equals(second);
            }
            else
            {
                // The annotation is searched by ClassOps in each runtime class's inherited
                // hierarchy; if either class lacks it, the comparison falls back to identity.
                if (ClassOps.isAnnotationPresentInInheritedHierarchy(first.getClass(), CompareWithEqualsMethod.class)
                    && ClassOps.isAnnotationPresentInInheritedHierarchy(second.getClass(), CompareWithEqualsMethod.class))
                {
                    return first.equals(second);
                }
                else
                {
                    return first == second;
                }
            }
        }
    }
    
    /**
     * Starts a chain of handleCase calls; a null reference throws from the constructor.
     */
    public static <T> InstanceClassSwitchStatement<T> switchOnClass(final T instanceRef)
    {
        return new InstanceClassSwitchStatement<T>(instanceRef);
    }
    
    public static <T> boolean tryHandleAs(final Class<T> type, final Object subject, final Action1<T> handler)
    {
        if (subject == null) throw new NullArgumentException("subject");
        
        // Matches the subject's runtime class or any subtype of type, as instanceof would; on a
        // match the handler runs before true is returned, and on no match nothing runs.
        if (type.isAssignableFrom(subject.getClass()))
        {
            @SuppressWarnings("unchecked")
            final T instanceRef = (T) subject;
            
            handler.invoke(instanceRef);
            
            return true;
        }

        return false;
    }
    
    /**
     * Returns the first non-null argument. When both are null, THROW_EXCEPTION and ASSIGN_DEFAULT
     * throw NullArgumentException, while ASSIGN_NULL and ASSIGN_DEFAULT_OTHERWISE_NULL return
     * null. Example: (ASSIGN_NULL, null, "x") returns "x".
     */
    public static <T> T firstNonNull(final NullResultPolicy nullResultPolicy, final T first, final T second)
    {
        if (first != null)
        {
            return first;
        }
        else if (second != null)
        {
            return second;
        }
        else
        {
            switch (nullResultPolicy)
            {
                case THROW_EXCEPTION:
                case ASSIGN_DEFAULT:
                    throw new NullArgumentException("Specified null-result policy ('" + nullResultPolicy.name() +
                            "') asserts that at least one of the provided arguments is not null.");
                
                case ASSIGN_NULL:
                case ASSIGN_DEFAULT_OTHERWISE_NULL:
                    return null;
                
                default:
                    // Reached only by a NullResultPolicy constant not listed above.
                    throw new NotImplementedException();
            }
        }
    }
    
    /**
     * Same rules as the two-value form: arguments are scanned left to right and the first non-null
     * one wins; the policy applies only when every argument, including all of additionalRefs, is
     * null.
     */
    @SafeVarargs
    public static <T> T firstNonNull(final NullResultPolicy nullResultPolicy, final T firstRef, final T... additionalRefs)
    {
        if (firstRef != null)
        {
            return firstRef;
        }
        
        for (final T next : additionalRefs)
        {
            if (next != null)
            {
                return next;
            }
        }
        
        //...else, all arguments are 'null'...
        
        switch (nullResultPolicy)
        {
            case THROW_EXCEPTION:
            case ASSIGN_DEFAULT:
                throw new NullArgumentException("Specified null-result policy ('" + nullResultPolicy.name() +
                        "') asserts that at least one of the provided arguments is not null.");
            
            case ASSIGN_NULL:
            case ASSIGN_DEFAULT_OTHERWISE_NULL:
                return null;
                
            default:
                throw new NotImplementedException();
        }
    }
    
    public static <T> boolean isNullableInstanceOf(final Class<T> _class, final @Nullable Object instanceRef)
    {
        // The class is checked first, so a null class throws even when the instance is null; a
        // null instance then yields false.
        if (_class == null) throw new NullArgumentException("_class");
        
        if (instanceRef == null)
        {
            return false;
        }
        else
        {
            return _class.isInstance(instanceRef);
        }
    }
    
    /**
     * Produces an independent copy by serializing the subject into memory and deserializing it
     * again. A non-serializable object in the graph surfaces as an IOException, and IO or
     * class-loading failures are rethrown wrapped in RuntimeException.
     */
    @PendingTests
    public static <T extends Serializable> T makeSerializationBasedDeepCloneOf(final T subject)
    {
        if (subject == null) throw new NullArgumentException("subject");
        
        try
        {
            final FastByteArrayOutputStream_ForSerializationBasedDeepClone outputStream = new FastByteArrayOutputStream_ForSerializationBasedDeepClone();
            // Serialization writes straight into the in-memory buffer, so no bytes touch a file or
            // socket.
            final ObjectOutputStream oos = new ObjectOutputStream(outputStream);

            oos.writeObject(subject); //..throws IOException.
            oos.flush(); //Flush class-header bytes.
            oos.close(); //Flush data/fields that are buffered to the output stream.
            
            //throws IOException & ClassNotFoundException.
            final Object result = (new ObjectInputStream(outputStream.getInputStream())).readObject();
            
            // Unchecked cast: deserialization recreates an object of the subject's class, as a new
            // graph that shares no references with the subject.
            return (T) result;
        }
        catch (final IOException | ClassNotFoundException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    //[REGION] Helper methods:
    
    private static int applyHashCodeContributionTo(final int value, final int subject)
    {
        // Single fold step: multiply the running value by HASH_CODE_MULT and add the next hash;
        // int arithmetic wraps on overflow instead of failing.
        return (value * HASH_CODE_MULT) + subject;
    }

    private static int applyHashCodeContributionTo(final int value, final Object subject)
    {
        // Routes through tryHashCode so a null value contributes zero.
        return applyHashCodeContributionTo(value, tryHashCode(subject));
    }

    private static int applyVarArgsHashCodeContributionTo(final int value, final Object... elements)
    {
        int computedHashCode = value;

        // A null array, which a caller can pass explicitly, leaves the starting value unchanged.
        if (elements != null)
        {
            for (final Object nextElement : elements)
            {
                computedHashCode = applyHashCodeContributionTo(computedHashCode, nextElement);
            }
        }

        return computedHashCode;
    }
    
    //[ENDREGION]
    
    public static <T> boolean isInstanceOfAny(final Object subject, final Class<? extends T>... args)
    {
        // Stops at the first class that accepts the subject; an empty list gives false, and so
        // does a null subject, because Class.isInstance rejects null.
        for (final Class<? extends T> nextClass : args)
        {
            if (nextClass.isInstance(subject))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static <T> boolean isInstanceOfAny(final Object subject, final Iterable<Class<? extends T>> args)
    {
        // Same search over an iterable of classes, in iteration order.
        for (final Class<? extends T> nextClass : args)
        {
            if (nextClass.isInstance(subject))
            {
                return true;
            }
        }
        
        return false;
    }
    
    @Deprecated
    public static <T> boolean equalsValueSafe(final T first, final T second)
    {
        // Unlike equals above, this compares by reference with ==, so two distinct but equal
        // objects give false.
        return (first == null) ? (second == null) : (first == second);
    }

    //[ENDREGION]
    
    //[REGION] Public types:
    
    public final static class InstanceClassSwitchStatement<T>
    {
        /**
         * Rejects a null reference, since every later case test reads its runtime class.
         */
        @SuppressWarnings("TypeParameterHidesVisibleType")
        private InstanceClassSwitchStatement(final T instanceRef)
        {
            if (instanceRef == null) throw new NullArgumentException("instanceRef");
            
            this.instanceRef = instanceRef;
        }
        
        /**
         * Set once the first handler is chosen; afterwards every handleCase and handleDefault call
         * returns without doing anything.
         */
        private boolean hasExecuted;
        
        private final T instanceRef;
        
        /**
         * Cases are tried in call order and the first whose class accepts the instance's runtime
         * class wins, so a supertype listed before a subtype takes instances of both. Example: for
         * an Integer, handleCase(Number.class, ...) then handleCase(Integer.class, ...) runs only
         * the Number handler.
         */
        public <U extends T> InstanceClassSwitchStatement<T> handleCase(final Class<U> subclass, final Action1<U> handler)
        {
            if (handler == null) throw new NullArgumentException("handler");
            
            if (hasExecuted)
            {
                return this;
            }
            
            if (subclass.isAssignableFrom(instanceRef.getClass()))
            {
                // Marked before the handler runs, so a handler that throws still counts as
                // executed and no later case or default runs on this instance.
                hasExecuted = true;
                
                @SuppressWarnings("unchecked")
                final U typedRef = (U)instanceRef;
                
                //This block might throw an exception!
                handler.invoke(typedRef);
            }
            
            return this;
        }
        
        /**
         * Runs the handler only if no case matched; it returns nothing, so it ends the chain.
         */
        public void handleDefault(final Action handler)
        {
            if (handler == null) throw new NullArgumentException("handler");
            
            if (hasExecuted)
            {
                return;
            }

            hasExecuted = true;
                
            //This block might throw an exception!
            handler.invoke();
        }
        
        public void throwIfNone()
        {
            // Throws when neither a case nor the default ran, naming the unmatched runtime class.
            if (!hasExecuted)
            {
                throw new NotImplementedException("Instance class: " + ClassOps.composeDisplayNameFor(instanceRef.getClass()));
            }
        }
    }
    
    /**
     * Growable in-memory sink whose array is handed to getInputStream directly; the written data
     * is buf[0..size).
     */
    private static class FastByteArrayOutputStream_ForSerializationBasedDeepClone extends OutputStream
    {
        protected byte[] buf = null;
        
        protected int size = 0;
        
        /**
         * Create a ByteArrayOutputStream with the specified
         * initial buffer size.
         *
         * @param size the initial buffer size.
         */
        public FastByteArrayOutputStream_ForSerializationBasedDeepClone(int size)
        {
            this.size = 0;
            buf = new byte[size];
        }
        
        /**
         * Create a ByteArrayOutputStream with an initial
         * buffer size of 5K (5120).
         */
        public FastByteArrayOutputStream_ForSerializationBasedDeepClone()
        {
            this(5 * 1024);
        }
        
        /**
         * Grows to at least the required size, doubling when that is larger. Example: a 5120-byte
         * buffer that is full and receives 200 more bytes needs 5320, so the new length is
         * max(5320, 10240) = 10240. Existing bytes are copied over.
         */
        private void verifyBufferSize(int size)
        {
            if (size > buf.length)
            {
                final byte[] old = buf;
                final int bufLen = buf.length; //Old/original length.
                
                buf = new byte[Math.max(size, bufLen * 2)];
                
                System.arraycopy(old, 0, buf, 0, bufLen);
            }
        }
        
        /**
         * Get the size of the byte array.
         * @return the size of the byte array.
         */
        public int getSize()
        {
            return size;
        }
        
        /**
         * Get the byte array.
         * @return the byte array.
         */
        public byte[] getByteArray()
        {
            // Returns the internal array itself, which may be longer than getSize(); only the
            // first getSize() bytes hold written data.
            return buf;
        }
        
        /*
         * @see java.io.OutputStream#write(byte[])
         */
        public final void write(byte b[])
        {
            // Grows first so the copy below always fits.
            verifyBufferSize(size + b.length);

            System.arraycopy(b, 0, buf, size, b.length);

            size += b.length;
        }
        
        /*
         *
         * @see java.io.OutputStream#write(byte[], int, int)
         */
        public final void write(byte b[], int off, int len)
        {
            verifyBufferSize(size + len);

            System.arraycopy(b, off, buf, size, len);

            size += len;
        }
        
        /*
         *
         * @see java.io.OutputStream#write(int)
         */
        public final void write(int b)
        {
            verifyBufferSize(size + 1);

            buf[size++] = (byte) b;
        }
        
        /**
         * Reset the output stream.
         */
        public void reset()
        {
            // Only rewinds the write position; old bytes remain and are overwritten by later
            // writes.
            size = 0;
        }
        
        /**
         * Get the inputstream.
         * @return the sream.
         */
        public InputStream getInputStream()
        {
            // The new stream shares the current array and reads only the first size bytes written
            // so far.
            return new FastByteArrayInputStream_ForSerializationBasedDeepClone(buf, size);
        }
    }
    
    /**
     * Reader over the first count bytes of an array, advancing pos as it reads; count must not
     * exceed the array length.
     */
    private static class FastByteArrayInputStream_ForSerializationBasedDeepClone extends InputStream
    {
        // ----------------------------------------------------------------------
        //     Fields
        // ----------------------------------------------------------------------
        /**
         * Our byte buffer.
         */
        protected byte[] buf = null;
        
        /**
         * Number of bytes that we can read from the buffer.
         */
        protected int count = 0;
        
        /**
         * The variable holds the current position (number of read bytes).
         */
        protected int pos = 0;
        
        // ----------------------------------------------------------------------
        //     Constructors
        // ----------------------------------------------------------------------
        public FastByteArrayInputStream_ForSerializationBasedDeepClone(final byte[] buf, final int count)
        {
            this.buf = buf;
            this.count = count;
        }
        
        // ----------------------------------------------------------------------
        //     Virtual Functions
        // ----------------------------------------------------------------------
        
        /*
         *
         * @see java.io.InputStream#available()
         */
        public final int available()
        {
            // Bytes left to read; zero once pos reaches count.
            return count - pos;
        }

        /*
         *
         * @see java.io.InputStream#read()
         */
        public final int read()
        {
            int ret = -1;

            if (pos < count)
            {
                // Masking with 0xff returns the byte as 0 to 255, so a stored byte of -1 is never
                // confused with the end-of-stream value -1.
                ret = buf[pos++] & 0xff;
            }

            return ret;
        }

        /*
         *
         * @see java.io.InputStream#read(byte[], int, int)
         */
        public final int read(byte b[], int off, int len)
        {
            // Returns -1 once everything has been read, as InputStream requires.
            if (pos >= count)
                return -1;
            // Clamps the request to what remains; e.g. pos 8, count 10 and len 5 copy only 2 bytes
            // and return 2.
            if ((pos + len) > count)
                len = (count - pos);
            
            System.arraycopy(buf, pos, b, off, len);
            
            pos += len;
            
            return len;
        }

        /*
         *
         * @see java.io.InputStream#skip(long)
         */
        public final long skip(long n)
        {
            // Clamps the skip to the remaining bytes; a negative request skips nothing and returns
            // 0.
            if ((pos + n) > count)
                n = (count - pos);

            if (n < 0)
                return 0;

            pos += (int) n ;

            return n ;
        }
        
    }
    
    //[ENDREGION]
}
