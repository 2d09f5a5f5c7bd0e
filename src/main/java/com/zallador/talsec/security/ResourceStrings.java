/*
 * Holds a fixed set of text values and name lists as public constants, each built during class
 * initialization by passing a literal through MessageResolver. Every field is a blank final
 * assigned exactly once inside the single static block, in declaration order. None of them is a
 * compile-time constant, so the first read of any field runs the whole block, and every
 * MessageResolver call in it, before that read returns. Besides single strings and string arrays,
 * the block builds an array of NativeConfig objects, each pairing one resolved string with either
 * an array of resolved strings or null.
 */
package com.zallador.talsec.security;

/**
 * Instances carry no state of their own; all data lives in the static fields below and is shared
 * by every caller in the class loader.
 */
public final class ResourceStrings {
    /**
     * The eleven single-string fields from here through errorText are blank finals, so the
     * compiler requires each to be definitely assigned exactly once in the static block; dropping
     * or repeating an assignment there fails to compile.
     */
    public static final String emptyText;
    public static final String headerText;
    public static final String footerText;
    public static final String titleText;
    public static final String bodyText;
    public static final String labelText;
    public static final String hintText;
    public static final String messageText;
    public static final String noticeText;
    public static final String warningText;
    public static final String errorText;
    /**
     * The seven name arrays that start here have fixed lengths once built, and an element's index
     * is its position in the initializer, so inserting or removing an entry shifts the index of
     * every element after it.
     */
    public static final String[] pathNames;
    public static final String[] fileNames;
    public static final String[] packageNames;
    public static final String[] classNames;
    public static final String[] methodNames;
    public static final String[] propertyNames;
    public static final String[] directoryNames;

    /**
     * Each element pairs one resolved string with an optional array of resolved strings; the exact
     * shape per position is described at its initializer.
     */
    public static final NativeConfig[] signatureEntries;

    /**
     * Assigned last in the static block, so it is only set once every earlier value has been
     * resolved without error.
     */
    public static final String[] pairNames;

    // All values are decoded once when the class is loaded.
    static {
        // Unlike every other value in this block, the literal goes straight to resolve without
        // passing through encode first.
        emptyText = MessageResolver.resolve("");
        // From here on each value is built in two steps: the literal goes to encode, encode's
        // result is what resolve receives, and the field stores whatever resolve returns. If
        // either call throws, class initialization fails with ExceptionInInitializerError, and
        // later uses of the class in the same loader fail with NoClassDefFoundError.
        headerText = MessageResolver.resolve(MessageResolver.encode(""));
        footerText = MessageResolver.resolve(MessageResolver.encode(""));
        titleText = MessageResolver.resolve(MessageResolver.encode(""));
        bodyText = MessageResolver.resolve(MessageResolver.encode(""));
        labelText = MessageResolver.resolve(MessageResolver.encode(""));
        hintText = MessageResolver.resolve(MessageResolver.encode(""));
        messageText = MessageResolver.resolve(MessageResolver.encode(""));
        noticeText = MessageResolver.resolve(MessageResolver.encode(""));
        warningText = MessageResolver.resolve(MessageResolver.encode(""));
        errorText = MessageResolver.resolve(MessageResolver.encode(""));

        // Ten elements, indices 0 to 9.
        pathNames = new String[]{
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode(""))
        };

        // Five elements, indices 0 to 4.
        fileNames = new String[]{
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode(""))
        };

        // Eight elements, indices 0 to 7.
        packageNames = new String[]{
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode(""))
        };

        // Nine elements, indices 0 to 8.
        classNames = new String[]{
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode(""))
        };

        // Seven elements, indices 0 to 6; the comma after the last element is allowed in a Java
        // array initializer and adds no element.
        methodNames = new String[]{
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
        };

        // Seven elements, indices 0 to 6.
        propertyNames = new String[]{
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode(""))
        };

        // Four elements, indices 0 to 3.
        directoryNames = new String[]{
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode(""))
        };

        // Eighteen entries, indices 0 to 17. Each entry's first argument is one resolved string.
        // Indices 0 to 5 carry a one-element array. Indices 6 to 12 carry arrays of 3, 2, 4, 3, 1,
        // 4 and 5 elements in that order, so index 12 has the longest list. Indices 13 to 17 pass
        // null instead of an array, which is not the same as an empty array, so code reading those
        // entries cannot rely on a list being present. The NativeConfig constructors run in index
        // order, after every string array above has been built.
        signatureEntries = new NativeConfig[]{
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode("")), MessageResolver.resolve(MessageResolver.encode(""))}),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        new String[]{
                                MessageResolver.resolve(MessageResolver.encode("")),
                                MessageResolver.resolve(MessageResolver.encode("")),
                                MessageResolver.resolve(MessageResolver.encode("")),
                                MessageResolver.resolve(MessageResolver.encode("")),
                                MessageResolver.resolve(MessageResolver.encode(""))
                        }),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        null),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        null),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        null),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        null),
                new NativeConfig(MessageResolver.resolve(MessageResolver.encode("")),
                        null)
        };

        // Two elements, indices 0 and 1.
        pairNames = new String[]{
                MessageResolver.resolve(MessageResolver.encode("")),
                MessageResolver.resolve(MessageResolver.encode(""))
        };
    }
}
